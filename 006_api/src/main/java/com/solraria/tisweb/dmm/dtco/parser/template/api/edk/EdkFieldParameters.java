package com.solraria.tisweb.dmm.dtco.parser.template.api.edk;

import lombok.Data;

/**
 * Position of one field in an EDK file.
 */
@Data
public class EdkFieldParameters {
    private int offset;
    private int length;
}
