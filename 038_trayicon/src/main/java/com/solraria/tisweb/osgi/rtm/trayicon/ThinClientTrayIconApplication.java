/*
 * Starts the tray icon program by building a ThinClientTrayIcon and calling its init; any
 * IOException or AWTException escapes main.
 */
package com.solraria.tisweb.osgi.rtm.trayicon;

import com.solraria.tisweb.osgi.rtm.trayicon.ui.ThinClientTrayIcon;

import java.awt.AWTException;
import java.io.IOException;

public class ThinClientTrayIconApplication {

    public static void main(String[] args) throws IOException, AWTException {
        final ThinClientTrayIcon thinClientTrayIcon = new ThinClientTrayIcon();
        thinClientTrayIcon.init();
    }
}
