/*
 * Holds the chip serial number and manufacturing references, and always reports the fixed
 * identifier 0005 of their elementary file.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import lombok.Data;

/**
 * <ul>
 *  <li>0005 - EF_IC</li>
 * </ul>
 */
@Data
public class CardChipIdentification implements ElementaryFileContent {

    private String icSerialNumber;

    private String icManufacturingReferences;

    @Override
    public String getIdentifier() {
        return "0005";
    }
}
