/*
 * Resets the serial port identified by the given port name.
 */
package com.solraria.tisweb.osgi.rtm.lisle.api;

public interface PortResetService {

    void reset(String portName);
}
