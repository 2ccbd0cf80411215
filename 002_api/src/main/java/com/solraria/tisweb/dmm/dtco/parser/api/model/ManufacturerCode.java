/*
 * Holds a manufacturer code as a plain int, with Lombok-generated accessors and equality.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

import lombok.Data;

@Data
public class ManufacturerCode implements Serializable {

    private int value;
}
