/*
 * Map keys that link each status to its images in Appearance.
 */
package com.solraria.tisweb.osgi.rtm.trayicon.ui;

public enum ImageKeys {
    EXPIRED("expired"),
    WARNING("warning"),
    NORMAL("normal");

    private String key;

    public String getKey() {
        return key;
    }

    ImageKeys(String key) {
        this.key = key;
    }
}
