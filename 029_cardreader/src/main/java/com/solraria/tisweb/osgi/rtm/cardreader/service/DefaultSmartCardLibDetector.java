/*
 * Sets the JDK smartcardio library property, and only on Linux. A non-empty value already present
 * is left alone. Otherwise each search root is handed in turn to findLibIn, which runs the
 * external find command, and the first path it reports becomes the property. If neither root
 * yields a path, the caller gets SmartCardIoLibraryNotFoundException and the property stays unset.
 */
package com.solraria.tisweb.osgi.rtm.cardreader.service;

import com.solraria.tisweb.osgi.rtm.cardreader.api.SmartCardLibDetector;
import com.solraria.tisweb.osgi.rtm.cardreader.exception.SmartCardIoLibraryNotFoundException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Optional;

import org.apache.commons.lang3.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * On Linux points sun.security.smartcardio.library at the first libpcsclite.so.1 found under /usr,
 * then /lib (same search as the device bundle's CardApiDriverLoader); other systems need nothing.
 */
public class DefaultSmartCardLibDetector implements SmartCardLibDetector {

    private static final Logger log = LoggerFactory.getLogger(DefaultSmartCardLibDetector.class);

    /**
     * Searched in this order, so a copy under /usr wins over one under /lib, and /lib is scanned
     * only when /usr gives nothing.
     */
    private static final String[] POSSIBLE_LOCATIONS = {"/usr", "/lib"};
    private static final String SMARTCARDIO_PROPERTY_NAME = "sun.security.smartcardio.library";
    private static final String LIB_NAME = "libpcsclite.so.1";

    @Override
    public void assignSmartCardIoProperty() throws SmartCardIoLibraryNotFoundException {
        // Other systems return with the property untouched, with no search and no exception.
        if (!SystemUtils.IS_OS_LINUX) {
            return;
        }
        String smartCardLibPath = System.getProperty(SMARTCARDIO_PROPERTY_NAME);
        // A value set earlier, for example on the command line, is kept.
        if (smartCardLibPath != null && !smartCardLibPath.isEmpty()) {
            log.info("Smart card lib path already configured: {}", smartCardLibPath);
            return;
        }
        for (String location : POSSIBLE_LOCATIONS) {
            // An empty result also covers a find that could not be started, because findLibIn logs
            // its exceptions and returns empty, so the loop goes on to the next root.
            Optional<String> lib = findLibIn(location);
            if (lib.isPresent()) {
                log.info("Configuring {} property to use {}", SMARTCARDIO_PROPERTY_NAME, lib.get());
                System.setProperty(SMARTCARDIO_PROPERTY_NAME, lib.get());
                return;
            }
        }
        throw new SmartCardIoLibraryNotFoundException();
    }

    private Optional<String> findLibIn(String path) {
        try {
            // The arguments go in as an array, so no shell parses them. find walks the whole tree
            // under path and prints one matching path per line.
            Process p = Runtime.getRuntime().exec(new String[]{"find", path, "-name", LIB_NAME});
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                String line;
                // Reading stops at the end of the output or at the first empty line. Only a line
                // containing the library name counts, and the first such line is returned at once.
                while ((line = reader.readLine()) != null && !line.isEmpty()) {
                    if (line.contains(LIB_NAME)) {
                        return Optional.of(line);
                    }
                }
            }
            p.waitFor();
        }
        catch (IOException | InterruptedException e) {
            log.error("Could not find a library: {}", e.getMessage(), e);
        }
        return Optional.empty();
    }
}
