/*
 * Yields a FileSelection for a file variant; empty means nothing was chosen.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.hdd;

import com.solraria.tisweb.osgi.dmm.device.api.file.FileVariant;

import java.util.Optional;

public interface PathProvider {
    Optional<FileSelection> getSelectedFiles(FileVariant defaultFileVariant);
}
