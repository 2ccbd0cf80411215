/*
 * Sets a system property that points the JDK smart card I/O provider at the PC/SC lite native
 * library, on Linux only and only when the property is not already set. Each candidate directory
 * is searched in order with the external find command. The search stops at the first directory
 * that yields a path. If no directory yields one, it only logs a warning.
 */
package com.solraria.tisweb.osgi.dmm.device.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.SystemUtils;

@Slf4j
public class CardApiDriverLoader {
    /**
     * Searched in this order, so a match under /usr wins over one under /lib.
     */
    final static String[] POSSIBLE_LOCATIONS = new String[]{
            "/usr",
            "/lib"
    };
    final static String SMARTCARDIO_PROPERTY_NAME = "sun.security.smartcardio.library";
    final static String LIB_NAME = "libpcsclite.so.1";

    public static void loadDrivers() {
        if (SystemUtils.IS_OS_LINUX) {
            configureSmartCardLib();
        }
    }

    private static void configureSmartCardLib() {
        String smartCardLibPath = System.getProperty(SMARTCARDIO_PROPERTY_NAME);
        // Only checks that the property is non-null and non-empty, so a value set at launch or by
        // an earlier call is kept as is.
        if (isLibLoaded(smartCardLibPath)) {
            log.info("Smart card lib path already configured: {}", smartCardLibPath);
            return;
        }

        log.info("Searching for Smart card lib");

        for (String location : POSSIBLE_LOCATIONS) {
            Optional<String> lib = findLibIn(location);
            if (lib.isPresent()) {
                applyLib(lib.get());
                return;
            }
        }

        log.warn("Could not find {}. Driver card reader might not work correctly", LIB_NAME);
    }

    private static boolean isLibLoaded(String smartCardLibPath) {
        return smartCardLibPath != null && !smartCardLibPath.isEmpty();
    }

    private static Optional<String> findLibIn(String path) {
        try {
            // The command is passed as an argument array, so no shell is involved and the path
            // reaches find unchanged.
            String[] comm = {"find", path, "-name", LIB_NAME};
            Process p = Runtime.getRuntime().exec(comm);
            BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));

            String line = "";
            do {
                line = reader.readLine();
                // Reading stops with no result at the end of the output or at the first blank
                // line. Otherwise it loops until a line contains the library name.
                if (line == null || line.equals("")) {
                    p.waitFor();
                    return Optional.empty();
                }

                log.info("Found {}: {}", LIB_NAME, line);

            } while (!line.contains(LIB_NAME));

            return Optional.of(line);
        } catch (IOException | InterruptedException e) {
            log.error("Could not find a library: {}", e.getMessage(), e);
        }

        return Optional.empty();
    }

    private static void applyLib(String path) {
        log.info("Configuring {} property to use {}", SMARTCARDIO_PROPERTY_NAME, path);
        System.setProperty(SMARTCARDIO_PROPERTY_NAME, path);
    }

}
