/*
 * Holds a driver's names, card number, card issuing nation and download date read from a
 * tachograph file. As a FileContentInfo it returns itself as the driver info and nothing as the
 * vehicle info, so callers can branch on which Optional is present. @Value supplies the getters,
 * including getDownloadDate for the interface.
 */
package com.solraria.tisweb.osgi.dmm.device.api.file.info;

import java.time.Instant;
import java.util.Objects;
import java.util.Optional;

import lombok.Builder;
import lombok.Value;
import lombok.experimental.NonFinal;

/**
 * The driver's personalia found in a tachograph file.
 * <p>
 * This class describes the result.
 */
@Value
@NonFinal
@Builder
public class DriverInfo implements FileContentInfo {
    private String firstNames;
    private String lastName;
    private String driverCardNumber;
    private long driverCardIssuingNation;
    private Instant downloadDate;

    /**
     * A null first names, last name or download date throws NullPointerException here, while the
     * card number may stay null.
     */
    public DriverInfo(String firstNames, String lastName, String driverCardNumber, long driverCardIssuingNation, Instant downloadDate) {
        super();
        this.firstNames = Objects.requireNonNull(firstNames);
        this.lastName = Objects.requireNonNull(lastName);
        this.driverCardNumber = driverCardNumber;
        this.driverCardIssuingNation = driverCardIssuingNation;
        this.downloadDate = Objects.requireNonNull(downloadDate);
    }

    @Override
    public Optional<DriverInfo> getDriverInfo() {
        return Optional.of(this);
    }

    @Override
    public Optional<VehicleInfo> getVehicleInfo() {
        return Optional.empty();
    }
}
