/*
 * Mutable Lombok holder for driver card application identification: card type, structure version,
 * five integer count and length fields, and a signature flag. The no-args constructor leaves the
 * ints at zero and the references null.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DriverCardApplicationIdentificationGeneration1 implements ApplicationIdentification {

    private EquipmentType typeOfTachographCardId;

    private CardStructureVersion cardStructureVersion;

    private int noOfEventsPerType;

    private int noOfFaultsPerType;

    private int activityStructureLength;

    private int noOfCardVehicleRecords;

    private int noOfCardPlaceRecords;

    private boolean signatureVerified;
}
