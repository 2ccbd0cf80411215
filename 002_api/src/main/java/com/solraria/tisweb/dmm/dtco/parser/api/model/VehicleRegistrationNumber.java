/*
 * Wraps one encoded registration number with Lombok-generated constructors and accessors.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class VehicleRegistrationNumber implements Serializable {

    /**
     * Non-null after the no-arg constructor; the all-args constructor can still set null.
     */
    private EncodedString vehicleRegNumber = new EncodedString();

}
