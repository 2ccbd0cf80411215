package com.solraria.tisweb.osgi.rtm.cardterminalcommons.api;

/**
 * Signals a device holding an expired company card.
 */
public interface HealthCheckEventEmitter {

    /**
     * Emits event that will trigger flashing red diode.
     *
     * @param extendedSerialNumber identifies the device that contains the expired card.
     */
    void emitDiodeForExpiredCard(String extendedSerialNumber);
}
