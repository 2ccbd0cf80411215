/*
 * Maps a boolean connection flag to a readable status, used when logging status changes.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.downloadkey;

public enum DownloadKeyStatus {

    CONNECTED, NOT_CONNECTED;

    public static DownloadKeyStatus getDlkStatus(boolean status) {
        return status ? CONNECTED : NOT_CONNECTED;
    }
}
