/*
 * Holds blocking serial port devices that are added whole, then removed or returned by name. A
 * failed lookup declares LisleNotFoundException.
 */
package com.solraria.tisweb.osgi.rtm.lisle.api;

import com.solraria.tisweb.osgi.rtm.lisle.exception.LisleNotFoundException;
import com.solraria.tisweb.osgi.rtm.lisle.serialport.BlockingLisleSerialPort;

import java.util.function.Predicate;

/**
 * Extends Predicate<String>, so an implementation can also act as a test on strings such as device
 * names.
 */
public interface MultiLisleService extends Predicate<String> {

    void addDevice(BlockingLisleSerialPort device);

    void removeDevice(String deviceName);

    BlockingLisleSerialPort returnDevice(String deviceName) throws LisleNotFoundException;
}
