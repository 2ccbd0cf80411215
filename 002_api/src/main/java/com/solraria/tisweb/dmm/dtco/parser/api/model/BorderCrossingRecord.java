/*
 * One border crossing entry: card numbers for the driver and codriver slots, the countries left
 * and entered, a GNSS place record and the odometer value, all with Lombok accessors.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

import lombok.Data;

@Data
public class BorderCrossingRecord implements Serializable {
    private FullCardNumberAndGeneration cardNumberAndGenDriverSlot;
    private FullCardNumberAndGeneration cardNumberAndGenCodriverSlot;
    private NationNumeric countryLeft;
    private NationNumeric countryEntered;
    private GnssPlaceAuthRecord gnssPlaceAuthRecord;
    private int vehicleOdometerValue;
}
