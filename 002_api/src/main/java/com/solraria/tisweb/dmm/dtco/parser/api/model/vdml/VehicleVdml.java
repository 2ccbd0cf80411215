/*
 * Holds a vehicle's numeric id together with its vrn and vin strings.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model.vdml;

import java.io.Serializable;

import lombok.Data;

@Data
public class VehicleVdml implements Serializable {
    private Long id;
    private String vrn;
    private String vin;
}
