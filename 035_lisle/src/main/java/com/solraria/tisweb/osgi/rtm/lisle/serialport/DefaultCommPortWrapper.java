/*
 * Adapts a jSerialComm SerialPort to the CommPortWrapper interface by forwarding each call to the
 * wrapped port unchanged, so the serial port classes work only against that interface.
 */
package com.solraria.tisweb.osgi.rtm.lisle.serialport;

import com.solraria.tisweb.osgi.rtm.lisle.api.CommPortWrapper;
import com.fazecast.jSerialComm.SerialPort;

import java.io.InputStream;

public class DefaultCommPortWrapper implements CommPortWrapper {

    private SerialPort commPort;

    public DefaultCommPortWrapper(SerialPort commPort) {
        this.commPort = commPort;
    }

    @Override
    public int bytesAvailable() {
        return this.commPort.bytesAvailable();
    }

    @Override
    public int writeBytes(byte[] buffer, long bytesToWrite) {
        return this.commPort.writeBytes(buffer, bytesToWrite);
    }

    @Override
    public InputStream getInputStream() {
        return this.commPort.getInputStream();
    }

    @Override
    public void setBaudRate(int newBaudRate) {
        this.commPort.setBaudRate(newBaudRate);
    }

    @Override
    public void setNumDataBits(int newDataBits) {
        this.commPort.setNumDataBits(newDataBits);
    }

    @Override
    public void setNumStopBits(int newStopBits) {
        this.commPort.setNumStopBits(newStopBits);
    }

    @Override
    public void setParity(int newParity) {
        this.commPort.setParity(newParity);
    }

    @Override
    public int getBaudRate() {
        return this.commPort.getBaudRate();
    }

    @Override
    public int getNumDataBits() {
        return this.commPort.getNumDataBits();
    }

    @Override
    public int getNumStopBits() {
        return this.commPort.getNumStopBits();
    }

    @Override
    public int getParity() {
        return this.commPort.getParity();
    }

    @Override
    public boolean openPort(String serialPortName) {
        return this.commPort.openPort();
    }

    @Override
    public boolean closePort() {
        return this.commPort.closePort();
    }

    @Override
    public String getSystemPortName() {
        return this.commPort.getSystemPortName();
    }
}
