package com.solraria.tisweb.osgi.rtm.cardterminalcommons.api;

/**
 * Reports whether at least one card device is currently connected.
 */
public interface CardDeviceConnectionStatusService {

    /**
     * Check connection status of the card devices.
     *
     * @return true if any device is connected, otherwise false
     */
    boolean isAnyDeviceConnected();
}
