/*
 * Pairs a latitude and a longitude coordinate into one position.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

import lombok.Data;

@Data
public class GeoCoordinates implements Serializable {
    private Coordinate latitude;
    private Coordinate longitude;
}
