/*
 * Serializable holder of two EncodedString values, each created up front so neither starts null.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

import lombok.Data;

@Data
public class ExtendedSealIdentifier implements Serializable {

    private EncodedString manufacturerCode = new EncodedString();
    private EncodedString sealIdentifier = new EncodedString();

}
