package com.solraria.tisweb.osgi.dmm.device.core.key.manager;

import java.nio.file.Paths;

import lombok.val;

public class DownloadKeyFactory {
    /**
     * Key data lives in this subfolder of the mount point, so a mount at /media/DOWNLOADKEY gives
     * /media/DOWNLOADKEY/download.
     */
    private static final String FILES_DIR_NAME = "download";

    /**
     * Creates a DownloadKey.
     * @param mountPoint The mount point for the download key.
     * @return Returns a DownloadKey.
     * @throws IllegalArgumentException If the data path does not exist or is not readable
     */
    public DownloadKey create(String mountPoint) {
        // Throws IllegalArgumentException from the DownloadKey constructor when the resolved
        // folder is missing or unreadable.
        val path = Paths.get(mountPoint).resolve(FILES_DIR_NAME);
        return new DownloadKey(path);
    }
}
