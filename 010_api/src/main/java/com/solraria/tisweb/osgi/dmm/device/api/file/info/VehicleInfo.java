/*
 * Holds a vehicle's VIN, registration number, registration nation and download date. As a
 * FileContentInfo it returns itself only as the vehicle info and leaves the driver info empty, the
 * reverse of DriverInfo.
 */
package com.solraria.tisweb.osgi.dmm.device.api.file.info;

import java.time.Instant;
import java.util.Objects;
import java.util.Optional;

import lombok.Builder;
import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
@Builder
public class VehicleInfo implements FileContentInfo {
    private String vin;
    private String vehicleRegistrationNumber;
    private long vehicleRegistrationNation;
    private Instant downloadDate;

    /**
     * A null VIN, registration number or download date throws NullPointerException, while the
     * nation code is stored as given, with no range check.
     */
    public VehicleInfo(String vin, String vehicleRegistrationNumber, long vehicleRegistrationNation, Instant downloadDate) {
        super();
        this.vin = Objects.requireNonNull(vin);
        this.vehicleRegistrationNumber = Objects.requireNonNull(vehicleRegistrationNumber);
        this.vehicleRegistrationNation = vehicleRegistrationNation;
        this.downloadDate = Objects.requireNonNull(downloadDate);
    }

    @Override
    public Optional<DriverInfo> getDriverInfo() {
        return Optional.empty();
    }

    @Override
    public Optional<VehicleInfo> getVehicleInfo() {
        return Optional.of(this);
    }
}
