package com.solraria.tisweb.osgi.dmm.device.api.key;

import com.solraria.tisweb.osgi.dmm.device.api.file.TachographFile;
import com.solraria.tisweb.osgi.dmm.device.api.hdd.ExtensionDetails;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

/**
 * Access to files on a connected download key; check isDlkConnected before listing or fetching.
 */
public interface DownloadKeyService {

    /**
     * It will try to see whether a download-key is connected to the PC, and whether it can be read.
     *
     * @return true if it can be read.
     */
    boolean isDlkConnected();

    Collection<TachographFile> listFiles(List<ExtensionDetails> requestedFileTypes);

    /**
     * Empty when no file on the key has exactly this complete name.
     */
    Optional<TachographFile> getDownloadKeyFile(String completeName);
}
