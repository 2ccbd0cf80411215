/*
 * Serializable holder pairing a state-input record with an integer vehicle distance; Lombok
 * generates its accessors.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

import lombok.Data;

@Data
public class VuStateInputAndOdometerRecord implements Serializable {
        private VuStateInputRecord stateInputRecord;
        private int highResolutionTotalVehicleDistance;
}
