/*
 * Contract for checking whether a downloaded file's extension matches any of a list of configured
 * extension details.
 */
package com.solraria.tisweb.osgi.dmm.device.api.file;

import com.solraria.tisweb.osgi.dmm.device.api.hdd.ExtensionDetails;

import java.io.File;
import java.util.List;

public interface FileSettingsService {

    boolean verifyFileExtension(File downloadedFile, List<ExtensionDetails> fileExtensions);
}
