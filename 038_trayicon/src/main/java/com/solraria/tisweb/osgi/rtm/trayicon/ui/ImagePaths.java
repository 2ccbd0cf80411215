/*
 * Classpath resource names, resolved from the class loader's root, of the three status images.
 */
package com.solraria.tisweb.osgi.rtm.trayicon.ui;

public enum ImagePaths {
    EXPIRED("ac-icon-expired.png"),
    WARNING("ac-icon-warning.png"),
    NORMAL("ac-icon.png");

    private String path;

    public String getPath() {
        return path;
    }

    ImagePaths(String path) {
        this.path = path;
    }
}
