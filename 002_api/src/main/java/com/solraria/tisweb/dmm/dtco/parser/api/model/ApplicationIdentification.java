/*
 * Serializable, Signable type whose default getIdentifier returns the fixed code "0501".
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

public interface ApplicationIdentification extends Serializable, Signable {
    default String getIdentifier() {
        return "0501";
    }
}
