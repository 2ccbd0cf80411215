/*
 * Abstracts a serial port. It opens and closes a port by name, sets and reads the baud rate, data
 * bits, stop bits and parity, writes bytes, reads through a stream and polls pending input with
 * bytesAvailable.
 */
package com.solraria.tisweb.osgi.rtm.lisle.api;

import java.io.InputStream;

public interface CommPortWrapper {

    int bytesAvailable();

    /**
     * Returns the number of bytes written.
     */
    int writeBytes(byte[] msg, long bytesToWrite);

    InputStream getInputStream();

    void setBaudRate(int baudRate);

    void setNumDataBits(int numDataBits);

    void setNumStopBits(int numStopBits);

    void setParity(int parity);

    int getBaudRate();

    int getNumDataBits();

    int getNumStopBits();

    int getParity();

    boolean openPort(String portName);

    boolean closePort();

    String getSystemPortName();
}
