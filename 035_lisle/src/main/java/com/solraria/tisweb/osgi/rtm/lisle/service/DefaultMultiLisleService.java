/*
 * Keeps the registry of Lisle serial ports, identified by port name, that the other services use
 * to look up a device before sending it a message. A port is initialised when it is added, and
 * lookups, presence tests and removal all match on the port name.
 */
package com.solraria.tisweb.osgi.rtm.lisle.service;

import com.solraria.tisweb.osgi.rtm.cardterminalcommons.api.CardDeviceConnectionStatusService;
import com.solraria.tisweb.osgi.rtm.lisle.api.MultiLisleService;
import com.solraria.tisweb.osgi.rtm.lisle.exception.LisleNotFoundException;
import com.solraria.tisweb.osgi.rtm.lisle.serialport.BlockingLisleSerialPort;

import java.util.Deque;
import java.util.LinkedList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultMultiLisleService implements MultiLisleService, CardDeviceConnectionStatusService {

    private static final Logger log = LoggerFactory.getLogger(DefaultMultiLisleService.class);

    private final Deque<BlockingLisleSerialPort> devices = new LinkedList<>();

    @Override
    public void addDevice(BlockingLisleSerialPort blockingLisleSerialPort) {
        // The duplicate check runs before init, so a port name that is already registered is
        // neither initialised again nor added twice; if init throws, the port is not added.
        boolean exists = devices.stream().anyMatch(d -> d.getPortName().equals(blockingLisleSerialPort.getPortName()));
        if (exists) {
            log.warn("Duplicate detected, that device won't be added again. Port name: {}", blockingLisleSerialPort.getPortName());
            return;
        }
        
        blockingLisleSerialPort.init();
        devices.add(blockingLisleSerialPort);
    }

    @Override
    public void removeDevice(String portName) {
        devices.removeIf(d -> d.getPortName().equals(portName));
    }

    @Override
    public BlockingLisleSerialPort returnDevice(String portName) throws LisleNotFoundException {
        return devices.stream().filter(d -> d.getPortName().equals(portName)).findAny().orElseThrow(LisleNotFoundException::new);
    }

    @Override
    public boolean test(String s) {
        // Answers whether a device with the given port name is currently registered.
        return devices.stream().anyMatch(d -> d.getPortName().equals(s));
    }

    public boolean isAnyDeviceConnected() {
        return !devices.isEmpty();
    }

    /**
     * Returns the live deque, not a copy.
     */
    public Deque<BlockingLisleSerialPort> getDevices() {
        return devices;
    }
}
