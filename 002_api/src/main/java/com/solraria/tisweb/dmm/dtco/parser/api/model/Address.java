package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

import lombok.Data;

/**
 * Address: code page and 35 bytes of text.
 */
@Data
public class Address implements Serializable {
    /**
     * The code page travels with the text; see EncodedString.
     */
    private EncodedString value;
}
