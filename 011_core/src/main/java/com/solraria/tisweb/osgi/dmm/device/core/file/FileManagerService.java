/*
 * Contract for registering tachograph files by id and resolving an id back to its path.
 */
package com.solraria.tisweb.osgi.dmm.device.core.file;

import com.solraria.tisweb.osgi.dmm.device.api.file.TachographFile;

import java.nio.file.Path;

public interface FileManagerService {

    Path getFilePath(String identifier);
    void addToPathMap(TachographFile tachographFile);
}
