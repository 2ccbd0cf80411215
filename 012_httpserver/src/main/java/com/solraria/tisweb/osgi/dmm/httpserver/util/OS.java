package com.solraria.tisweb.osgi.dmm.httpserver.util;

import java.util.Locale;

public enum OS {
    WINDOWS, MAC, LINUX, OTHER;

    /**
     * The operating system this JVM runs on, from the os.name system property.
     */
    public static OS detectCurrentOs() {
        // The first matching substring wins, so the order of the checks matters. A missing
        // property gives "" and so OTHER.
        String name = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        if (name.contains("win")) {
            return WINDOWS;
        }
        if (name.contains("mac")) {
            return MAC;
        }
        if (name.contains("nux") || name.contains("nix")) {
            return LINUX;
        }
        return OTHER;
    }
}
