/*
 * Holds a driver's numeric id, forename and surname as plain values.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model.vdml;

import java.io.Serializable;

import lombok.Data;

@Data
public class DriverVdml implements Serializable {
    private Long id;
    private String forename;
    private String surname;
}
