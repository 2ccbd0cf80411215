/*
 * Signable trace-buffer block holding its records and a signature-verification flag, with
 * accessors generated by Lombok.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

import lombok.Data;

@Data
public class VuTraceBufferEntries implements Serializable, Signable {

    private VuTraceBufferEntriesRecords vuTraceBufferEntriesRecords;

    private boolean signatureVerified;

    /**
     * Fixed identifier of this data block.
     */
    @Override
    public String getIdentifier() {
        // Constant, never derived from the records or the verification flag.
        return "7615";
    }
}
