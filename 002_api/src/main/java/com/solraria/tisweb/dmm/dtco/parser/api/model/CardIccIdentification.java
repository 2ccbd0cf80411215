package com.solraria.tisweb.dmm.dtco.parser.api.model;

import lombok.Data;

/**
 * <ul>
 *  <li>0002 - EF_ICC</li>
 * </ul>
 */
@Data
public class CardIccIdentification implements ElementaryFileContent {

    /**
     * Clock stop
     */
    private int clockStop;

    /**
     * Extended serial number
     */
    private ExtendedSerialNumber cardExtendedSerialNumber;

    /**
     * Approval number
     */
    private CardApprovalNumber cardApprovalNumber;

    /**
     * Card personaliser id
     */
    private ManufacturerCode cardPersonaliserID;

    /**
     * Embedder ic assembler Id
     */
    private EmbedderIcAssemblerId embedderIcAssemblerId;

    /**
     * Ic identifier
     */
    private int icIdentifier;

    /**
     * Returns the fixed elementary file identifier "0002", matching the EF_ICC entry in the class
     * comment; it does not depend on any field value.
     */
    @Override
    public String getIdentifier() {
        return "0002";
    }
}
