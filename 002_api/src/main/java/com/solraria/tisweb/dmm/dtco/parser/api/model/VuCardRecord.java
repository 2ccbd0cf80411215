package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * represents Vehicle Unit (VU) Card Record which
 * contains data of a card
 **/

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class VuCardRecord implements Serializable {

    /**
     * Nested field types must themselves be Serializable for this record to serialize.
     */
    private CardIdentifier cardNumberAndGenerationInformation;
    private ExtendedSerialNumber cardExtendedSerialNumber;
    private CardStructureVersion cardStructureVersion;

    /**
     * Lombok equality compares all four fields, so records differing only in card number are
     * unequal.
     */
    private CardNumber cardNumber;
}
