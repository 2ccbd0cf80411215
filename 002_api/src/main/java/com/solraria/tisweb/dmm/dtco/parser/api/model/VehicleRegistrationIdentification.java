/*
 * Joins a registration nation and number; Lombok supplies a builder, both constructors, accessors,
 * equality and toString.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class VehicleRegistrationIdentification implements Serializable {

    /**
     * Both fields stay null unless set.
     */
    private NationNumeric vehicleRegistrationNation;
    private VehicleRegistrationNumber vehicleRegistrationNumber;

}
