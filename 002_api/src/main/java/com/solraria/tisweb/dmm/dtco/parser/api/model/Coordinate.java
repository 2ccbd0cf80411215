package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Geographic coordinate
 */
@AllArgsConstructor
@NoArgsConstructor
@Data
public class Coordinate implements Serializable {

    /** Raw coordinate value */
    private int value;

    /** Longitude in °  or Latitude in ° */
    private int degrees;

    /** Longitude in ' or Latitude in ' */
    private float minutes;
}
