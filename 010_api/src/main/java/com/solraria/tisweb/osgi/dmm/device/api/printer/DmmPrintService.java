package com.solraria.tisweb.osgi.dmm.device.api.printer;

/**
 * Service to handle any print request
 *
 */
public interface DmmPrintService {

    /**
     * Sends the given receipt bytes to the printer. Any failure while printing surfaces as a
     * checked Exception, so callers must handle it.
     */
    void printReceipt(final byte[] receipt) throws Exception;

}
