/*
 * Single entry point that starts a search for connected devices.
 */
package com.solraria.tisweb.osgi.rtm.lisle.api;

public interface LisleDeviceService {

    void findDevices();
}
