/*
 * Loads the three status images once from the classpath and serves them by ImageKeys key in two
 * forms: scaled to the system tray icon width for the tray, and unscaled for window icons.
 */
package com.solraria.tisweb.osgi.rtm.trayicon.ui;

import java.awt.Image;
import java.awt.TrayIcon;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

class Appearance {

    private static final int INHERIT_ASPECT_RATIO = -1;

    private Map<String, Image> trayImages;
    private Map<String, Image> windowImages;

    Appearance() throws IOException {
        prepareTrayIconImages();
        prepareWindowImages();
    }

    Image getTrayImage(String key) {
        return trayImages.get(key);
    }

    Image getWindowImage(String key) {
        // Returns null for a key that was never stored.
        return windowImages.get(key);
    }


    private void prepareTrayIconImages() throws IOException {
        BufferedImage startImage = getImage(ImagePaths.WARNING.getPath());
        // A throwaway TrayIcon reports the platform's tray icon size; its constructor throws
        // UnsupportedOperationException where no system tray exists.
        int trayIconWidth = new TrayIcon(startImage).getSize().width;

        trayImages = new HashMap<>();
        trayImages.put(ImageKeys.WARNING.getKey(), getImage(ImagePaths.WARNING.getPath())
                .getScaledInstance(trayIconWidth, INHERIT_ASPECT_RATIO, Image.SCALE_SMOOTH));
        trayImages.put(ImageKeys.EXPIRED.getKey(), getImage(ImagePaths.EXPIRED.getPath())
                .getScaledInstance(trayIconWidth, INHERIT_ASPECT_RATIO, Image.SCALE_SMOOTH));
        trayImages.put(ImageKeys.NORMAL.getKey(), getImage(ImagePaths.NORMAL.getPath())
                .getScaledInstance(trayIconWidth, INHERIT_ASPECT_RATIO, Image.SCALE_SMOOTH));
    }

    private void prepareWindowImages() throws IOException {
        windowImages = new HashMap<>();
        windowImages.put(ImageKeys.WARNING.getKey(), getImage(ImagePaths.WARNING.getPath()));
        windowImages.put(ImageKeys.EXPIRED.getKey(), getImage(ImagePaths.EXPIRED.getPath()));
        windowImages.put(ImageKeys.NORMAL.getKey(), getImage(ImagePaths.NORMAL.getPath()));
    }

    private BufferedImage getImage(String file) throws IOException {
        // A missing resource gives a null stream, and ImageIO.read then throws
        // IllegalArgumentException instead of IOException.
        return ImageIO.read(getClass().getClassLoader().getResourceAsStream(file));
    }
}
