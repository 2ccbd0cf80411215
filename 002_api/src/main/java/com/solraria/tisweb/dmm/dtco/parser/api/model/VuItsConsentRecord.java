package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

import lombok.Data;

/**
 * ITS consent record: the identified card together with its consent setting.
 */
@Data
public class VuItsConsentRecord implements Serializable {
    private CardIdentifier cardNumberAndGen;
    /**
     * A primitive, so an unset record reads as no consent (false).
     */
    private boolean consent;
}
