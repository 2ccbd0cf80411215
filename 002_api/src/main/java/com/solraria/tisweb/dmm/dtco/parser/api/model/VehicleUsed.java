/*
 * Signable card record of the vehicles used, holding the newest-record pointer, vehicle records
 * and a signature verification flag.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * Data format of "Vehicles Used"
 */
@Data
public class VehicleUsed implements Serializable,Signable {

    /**
     * Pointer into cardVehicleRecords marking the newest entry.
     */
    private int vehiclePointerNewestRecord;

    private List<CardVehicleRecord> cardVehicleRecords;

    private boolean signatureVerified;


    @Override
    public String getIdentifier() {
        return "0505";
    }
}
