package com.solraria.tisweb.osgi.rtm.cardreader.api;

import com.solraria.tisweb.osgi.rtm.cardreader.exception.SmartCardIoLibraryNotFoundException;

/**
 * Sets up the system property that smart card IO uses to find its native library.
 */
public interface SmartCardLibDetector {

    /**
     * Assigns the smart card IO library property with the correct OS library.
     */
    void assignSmartCardIoProperty() throws SmartCardIoLibraryNotFoundException;
}
