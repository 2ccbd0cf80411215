/*
 * Wraps card load/unload operations with a signature-verified flag; Lombok's @Data generates
 * accessors, equality and toString.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

import lombok.Data;

@Data
public class LoadUnloadOperations implements Serializable, Signable {

    /**
     * Constant identifier, independent of instance state.
     */
    @Override
    public String getIdentifier() {
        return "0529";
    }

    private boolean signatureVerified;
    private CardLoadUnloadOperations cardLoadUnloadOperations;
}
