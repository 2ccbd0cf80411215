/*
 * Wraps card load-type entries together with a flag recording whether their signature was
 * verified.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

import lombok.Data;

@Data
public class LoadTypeEntries implements Serializable, Signable {

    private CardLoadTypeEntries cardLoadTypeEntries;

    /**
     * Constant identifier, the same for every instance.
     */
    @Override
    public String getIdentifier() {
        return "0530";
    }

    private boolean signatureVerified;

}
