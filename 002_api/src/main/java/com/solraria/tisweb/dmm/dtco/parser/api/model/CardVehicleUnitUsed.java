/*
 * Holds the vehicle unit records read from a card together with the pointer to the newest record.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class CardVehicleUnitUsed implements Serializable {

    private int vehicleUnitPointerNewestRecord;
    private List<CardVehicleUnitRecord> cardVehicleUnitRecords;
}
