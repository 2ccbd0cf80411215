/*
 * Serializable holder of a country code and two ints; Lombok generates accessors and equality.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

import lombok.Data;

@Data
public class EmbedderIcAssemblerId implements Serializable {

    private String countryCode;
    private int moduleEmbedder;
    private int manufacturerInformation;
}
