package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.time.Instant;
import java.util.Optional;

import lombok.Data;

@Data
public class PlaceRecord implements Serializable {

    /**
     * The entry time.
     *
     */
    private Instant entryTime;

    /**
     * The entry type of the daily work period.
     *
     */
    private EntryTypeDailyWorkPeriod entryTypeDailyWorkPeriod;

    /**
     * The country code.
     *
     */
    private NationNumeric dailyWorkPeriodCountry;

    /**
     * The region code.
     *
     */
    private RegionNumeric dailyWorkPeriodRegion;

    /**
     * The odometer value.
     *
     */
    private int vehicleOdometerValue;

    /**
     * The gnss information.
     *
     */
    private GnssPlaceRecord entryGnssPlaceRecord;

    /**
     * Returns the entry time wrapped in an Optional, so an unset time gives empty; the odometer is
     * a primitive and defaults to zero.
     */
    public Optional<Instant> getEntryTime() {
        return Optional.ofNullable(entryTime);
    }
}
