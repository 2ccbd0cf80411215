package com.solraria.tisweb.osgi.rtm.lisle.api;

import com.solraria.tisweb.osgi.rtm.lisle.exception.LisleReadException;
import com.solraria.tisweb.osgi.rtm.lisle.exception.LisleWriteException;
import com.solraria.tisweb.osgi.rtm.lisle.exception.PayloadNotAvailableException;
import com.solraria.tisweb.osgi.rtm.lisle.model.Message;
import com.solraria.tisweb.osgi.rtm.lisle.service.LisleDeviceConfigService;

import java.io.IOException;
import java.util.concurrent.Semaphore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Request/response channel to one device; a shared semaphore allows one exchange at a time.
 */
public interface LisleStream {

    Logger log = LoggerFactory.getLogger(LisleStream.class);

    /**
     * Sends Message and reads the response.
     *
     * @param msg Message
     * @return response to the message in byte array, or an empty array on failure
     */
    default byte[] send(Message msg) throws LisleReadException, LisleWriteException {
        // Fetched once so the same instance is acquired and released.
        Semaphore semaphore = getSemaphore();
        boolean acquired = false;
        try {
            if (semaphore != null) {
                // Held across write and read so no other exchange can interleave and take this
                // response.
                semaphore.acquire();
                acquired = true;
                write(msg);
                return read(msg.getAddress());
            } else {
                log.error("Semaphore does not exist");
            }
        } catch (PayloadNotAvailableException e) {
            log.warn(e.getLocalizedMessage());
        } catch (InterruptedException | IOException e) {
            log.error(e.getLocalizedMessage(), e);
        } finally {
            // Runs on every path, including after return, so an acquired permit is handed back after
            // each exchange.
            if (semaphore != null) {
                if (acquired) {
                    semaphore.release();
                }
            } else {
                log.error("Semaphore does not exist");
            }
        }
        // Reached on every caught failure or when there is no semaphore; callers must treat a
        // zero-length result as "no answer".
        return new byte[0];
    }

    byte[] read(byte address) throws IOException, PayloadNotAvailableException, LisleReadException;

    void write(Message msg) throws LisleWriteException;

    Semaphore getSemaphore();

    boolean open(String port, LisleDeviceConfigService config);

    String getPortName();

    void close() throws Exception;
}
