/*
 * Collects the text form of every file store on the default file system.
 */
package com.solraria.tisweb.osgi.dmm.device.core.key.manager;

import java.nio.file.FileStore;
import java.nio.file.FileSystems;
import java.util.ArrayList;
import java.util.List;

public class FileStoreResolver {

    public List<String> getRootNames() {
        List<String> result = new ArrayList<>();
        for (FileStore store : FileSystems.getDefault().getFileStores()) {
            // DownloadKeyManager matches and parses these strings, so their format matters.
            result.add(store.toString());
        }
        return result;
    }
}
