/*
 * Contract for a tray icon that exposes a single start operation.
 */
package com.solraria.tisweb.osgi.dmm.trayicon.api;

public interface DmmTrayIcon {

    void start();
}
