/*
 * Copies the tray icon jar packaged in an OSGi bundle into the Karaf data directory as app.jar
 * when init is called. The constructor stores the bundle; init finds the resource, creates the
 * target folder, removes any earlier copy and streams the resource out, logging instead of
 * throwing on a missing resource or I/O failure.
 */
package com.solraria.tisweb.osgi.rtm.trayicon.extractor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import org.osgi.framework.Bundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrayIconExtractorService {

    private static final Logger log = LoggerFactory.getLogger(TrayIconExtractorService.class);

    /**
     * Read once at class load; if the property is unset, the File(null, child) constructor
     * resolves the target relative to the working directory.
     */
    private static final String KARAF_DATA = System.getProperty("karaf.data");

    private static final String TRAY_ICON_JAR_PATH = "rtm-tray-icon.jar";
    private static final File TARGET_FILE = new File(KARAF_DATA, "rtm-tray-icon/app.jar");
    private static final Path TARGET_FILE_PATH = TARGET_FILE.toPath();

    private final Bundle bundle;

    public void init() {
        log.info("Extracting {}...", TARGET_FILE_PATH);
        URL trayIconJarUrl = bundle.getResource(TRAY_ICON_JAR_PATH);
        if (trayIconJarUrl == null) {
            log.error("Cannot find resource {}.", TRAY_ICON_JAR_PATH);
            return;
        }
        try {
            Files.createDirectories(TARGET_FILE_PATH.getParent());
            // Files.copy without REPLACE_EXISTING throws FileAlreadyExistsException, so an earlier
            // copy must be removed first.
            Files.deleteIfExists(TARGET_FILE_PATH);
            extractTrayIconJar(trayIconJarUrl);
        } catch (IOException exc) {
            log.error("Cannot extract tray icon jar.", exc);
        }
    }

    private void extractTrayIconJar(URL trayIconJarUrl) throws IOException {
        // Try-with-resources closes the bundle stream even when the copy fails.
        try (InputStream trayIconJarStream = trayIconJarUrl.openStream()) {
            Files.copy(trayIconJarStream, TARGET_FILE_PATH);
        }
    }

    public TrayIconExtractorService(Bundle bundle) {
        this.bundle = bundle;
    }
}
