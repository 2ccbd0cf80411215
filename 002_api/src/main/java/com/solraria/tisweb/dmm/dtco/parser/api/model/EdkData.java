/*
 * Holds the fields read from an EDK file plus the result of its checksum check; a failed check
 * still leaves the other fields filled.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.time.Instant;

import lombok.Data;

/**
 * Content of an EDK file.
 */
@Data
public class EdkData implements Serializable {
    private String tagId;
    private String terminalId;
    private String cardNumber;
    private NationAlpha countryCode;
    private String firstName;
    private String lastName;
    private Instant timestamp;
    private EdkDataValid edkDataValid;
}
