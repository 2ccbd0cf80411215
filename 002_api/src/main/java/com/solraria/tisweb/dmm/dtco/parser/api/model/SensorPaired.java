/*
 * Serializable Lombok holder for a paired sensor's serial number, approval number and first
 * pairing time.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.time.Instant;
import java.util.Optional;

import lombok.Data;

@Data
public class SensorPaired implements Serializable {
    private ExtendedSerialNumber sensorSerialNumber;
    private String sensorApprovalNumber;
    private Instant sensorPairingDateFirst;

    /**
     * A null first pairing time is returned as an empty Optional.
     */
    public Optional<Instant> getSensorPairingDateFirst() {
        return Optional.ofNullable(sensorPairingDateFirst);
    }
}
