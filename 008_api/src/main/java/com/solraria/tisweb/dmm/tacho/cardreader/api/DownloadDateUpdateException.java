/*
 * Checked exception reported when writing the card download timestamp fails; it can be built with
 * or without the underlying cause.
 */
package com.solraria.tisweb.dmm.tacho.cardreader.api;

public class DownloadDateUpdateException extends Exception {
    @SuppressWarnings("SameParameterValue")
    public DownloadDateUpdateException(String errorMessage, Throwable error) {
        super(errorMessage, error);
    }

    public DownloadDateUpdateException(String errorMessage) {
        super(errorMessage);
    }
}
