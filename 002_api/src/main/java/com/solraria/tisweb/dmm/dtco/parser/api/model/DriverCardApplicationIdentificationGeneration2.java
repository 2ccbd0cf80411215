/*
 * Lombok data holder implementing ApplicationIdentification. It carries a card's type, structure
 * version, record counts per category and whether its signature was verified.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class DriverCardApplicationIdentificationGeneration2 implements ApplicationIdentification {
    private EquipmentType typeOfTachographCardId;
    private CardStructureVersion cardStructureVersion;

    private int noOfEventsPerType;
    private int noOfFaultsPerType;
    private int activityStructureLength;
    private int noOfCardVehicleRecords;

    private int noOfCardPlaceRecords;
    private int noOfGnssPlaces;
    private int noOfSpecificConditionRecords;
    private int noOfCardVehicleUnitRecords;

    /**
     * Starts as false with the no-args constructor, so the data counts as verified only once a
     * caller sets it true.
     */
    private boolean signatureVerified;
}
