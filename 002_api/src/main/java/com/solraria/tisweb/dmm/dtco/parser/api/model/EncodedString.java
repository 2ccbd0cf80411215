package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Text stored with the code page it was written in (first byte of the field).
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class EncodedString implements Serializable {
    /**
     * The code page as read from the field's first byte; value holds the text.
     */
    private int codePage;
    private String value;
}
