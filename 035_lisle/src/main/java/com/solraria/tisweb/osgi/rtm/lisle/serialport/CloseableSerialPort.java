/*
 * Holds the port wrapper and connection flag shared with subclasses, and implements opening,
 * closing and resetting of the serial port. setCommPortWrapper must be called before any other
 * method, since each one goes through commPortWrapper. open applies the line settings from the
 * config service before opening the port and records the outcome in isConnected.
 */
package com.solraria.tisweb.osgi.rtm.lisle.serialport;

import com.solraria.tisweb.osgi.rtm.lisle.api.CommPortWrapper;
import com.solraria.tisweb.osgi.rtm.lisle.api.LisleStream;
import com.solraria.tisweb.osgi.rtm.lisle.service.LisleDeviceConfigService;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CloseableSerialPort implements LisleStream {

    private static final Logger log = LoggerFactory.getLogger(CloseableSerialPort.class);
    /**
     * Package-private so that subclasses in this package read and write through the same wrapper.
     */
    CommPortWrapper commPortWrapper;
    boolean isConnected;

    @Override
    public void close() {
        log.info("Closing Serial Port.");
        commPortWrapper.closePort();
        log.info("Serial Port closed.");
    }

    private void setPortSettings(final LisleDeviceConfigService cfg) {
        commPortWrapper.setBaudRate(cfg.getBaudRate());
        commPortWrapper.setNumDataBits(cfg.getDataBits());
        commPortWrapper.setNumStopBits(cfg.getStopBits());
        commPortWrapper.setParity(cfg.getParity());
        // Values are read back from the wrapper, so the log shows what the port reports after the
        // setters ran.
        log.debug("BaudRate: {}", commPortWrapper.getBaudRate());
        log.debug("DataBits: {}", commPortWrapper.getNumDataBits());
        log.debug("StopBits: {}", commPortWrapper.getNumStopBits());
        log.debug("Parity: {}", commPortWrapper.getParity());
    }

    @Override
    public boolean open(final String name, final LisleDeviceConfigService cfg) {
        setPortSettings(cfg);
        boolean isOpened = commPortWrapper.openPort(name);
        if (isOpened) {
            log.info("Connecting with port {} successful.", name);
            isConnected = true;
        } else {
            log.error("Connecting with port {} failed.", name);
            isConnected = false;
        }
        return isOpened;
    }

    /**
     * Closes the port, then reopens it under its own system name; on failure isConnected is set to
     * false before IOException is thrown, so callers see a disconnected state.
     */
    public void resetSerialPort() throws IOException {
        log.info("Trying to reset serial port");
        close();
        String systemPortName = commPortWrapper.getSystemPortName();
        boolean isOpened = commPortWrapper.openPort(systemPortName);
        if (isOpened) {
            log.info("Connecting with port {} successful.", systemPortName);
            isConnected = true;
        } else {
            log.warn("Connecting with port {} failed.", systemPortName);
            isConnected = false;
            throw new IOException();
        }
    }

    @Override
    public String getPortName() {
        return commPortWrapper.getSystemPortName();
    }

    public void setCommPortWrapper(final CommPortWrapper commPortWrapper) {
        this.commPortWrapper = commPortWrapper;
    }
}
