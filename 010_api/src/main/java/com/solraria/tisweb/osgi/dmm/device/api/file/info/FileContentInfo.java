package com.solraria.tisweb.osgi.dmm.device.api.file.info;

import java.time.Instant;
import java.util.Optional;

/**
 * Content read from a tachograph file; each implementation fills exactly one of the driver or
 * vehicle views.
 */
public interface FileContentInfo {

    Optional<DriverInfo> getDriverInfo();

    Optional<VehicleInfo> getVehicleInfo();

    /** The download date as an {@link Instant} */
    Instant getDownloadDate();
}
