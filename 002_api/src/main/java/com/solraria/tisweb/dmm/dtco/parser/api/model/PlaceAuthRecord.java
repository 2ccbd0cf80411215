/*
 * Carries one place record: entry time and type, country, region, odometer reading and a GNSS
 * record, with Lombok-generated accessors.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.time.Instant;
import java.util.Optional;

import lombok.Data;

@Data
public class PlaceAuthRecord implements Serializable {

    private Instant entryTime;
    private EntryTypeDailyWorkPeriod entryTypeDailyWorkPeriod;
    private NationNumeric dailyWorkPeriodCountry;
    private RegionNumeric dailyWorkPeriodRegion;
    private int vehicleOdometerValue;
    private GnssPlaceAuthRecord entryGnssPlaceAuthRecord;

    /**
     * Replaces the Lombok getter so callers must handle a missing entry time; the generated setter
     * still takes a plain Instant.
     */
    public Optional<Instant> getEntryTime() {
        return Optional.ofNullable(entryTime);
    }
}
