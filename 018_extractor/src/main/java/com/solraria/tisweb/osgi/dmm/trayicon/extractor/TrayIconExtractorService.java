package com.solraria.tisweb.osgi.dmm.trayicon.extractor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.codec.binary.StringUtils;
import org.apache.commons.codec.digest.DigestUtils;
import org.osgi.framework.Bundle;

@Slf4j
@RequiredArgsConstructor
public class TrayIconExtractorService {
    private final Bundle bundle;

    private static final String KARAF_DATA = System.getProperty("karaf.data");
    private static final String TRAY_ICON_JAR_PATH = "dmm-tray-icon.core.jar";
    /**
     * Resolved once at class load from the karaf.data property; if that property is unset the
     * parent is null and the path is relative to the working directory.
     */
    private static final File TARGET_FILE = new File(KARAF_DATA, "dmm-tray-icon.core/app.jar");
    private static final Path TARGET_FILE_PATH = TARGET_FILE.toPath();

    /**
     * Copies the bundled jar into the data directory only when its SHA-256 differs from the copy
     * already there; failures are logged, never thrown.
     */
    public void init() {
        log.info("Extracting {}...", TARGET_FILE_PATH);
        URL trayIconJarUrl = bundle.getResource(TRAY_ICON_JAR_PATH);
        if(trayIconJarUrl == null) {
            log.error("Cannot find resource {}.", TRAY_ICON_JAR_PATH);
            return;
        }

        if(isExistingFileTheSame(trayIconJarUrl)) {
            log.info("Tray icon was already extracted. Skipping...");
            return;
        }

        try {
            Files.createDirectories(TARGET_FILE_PATH.getParent());
            // Files.copy fails with FileAlreadyExistsException when the target exists, so a stale
            // or partial jar is removed first.
            Files.deleteIfExists(TARGET_FILE_PATH);
            extractTrayIconJar(trayIconJarUrl);
        } catch (IOException exception) {
            log.error("Cannot extract tray icon jar.", exception);
        }
    }

    private boolean isExistingFileTheSame(URL newTrayIconJarUrl) {
        // Any IOException, including a missing target file on first run, counts as "different" and
        // triggers extraction; the resource stream is opened before the file, so both are closed
        // either way.
        try(InputStream resourceIs = newTrayIconJarUrl.openStream(); InputStream existingFileIs = new FileInputStream(TARGET_FILE)) {
            String checkSumResource = DigestUtils.sha256Hex(resourceIs);
            String checkSumExistingFile = DigestUtils.sha256Hex(existingFileIs);
            return StringUtils.equals(checkSumResource, checkSumExistingFile);
        } catch (IOException exception) {
            log.warn("Problem comparing checksums: {}.", exception.getMessage());
            return false;
        }
    }


    private void extractTrayIconJar(URL trayIconJarUrl) throws IOException {
        try(InputStream is = trayIconJarUrl.openStream()){
            Files.copy(is, TARGET_FILE_PATH);
        }
    }
}
