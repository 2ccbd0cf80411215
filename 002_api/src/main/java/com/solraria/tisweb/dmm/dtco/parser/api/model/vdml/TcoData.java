/*
 * Holds the parsed vehicle, driver, activity, fault and condition data for one download and
 * derives summary values from them. Only the first entry of activities is read: its daily activity
 * data gives the change list and last activity time, and its work-period place records give the
 * odometer and country for the start (record 0) and the end (record 1). Vehicle and driver are
 * exposed as Optionals, so the convenience getters give null or an empty string when they are
 * absent. Lombok generates the other accessors, equals, hashCode and toString, and the
 * hand-written getters take the place of the generated ones with the same names.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model.vdml;

import com.solraria.tisweb.dmm.dtco.parser.api.model.ActivityChangeInfo;
import com.solraria.tisweb.dmm.dtco.parser.api.model.NationNumeric;
import com.solraria.tisweb.dmm.dtco.parser.api.model.PlaceRecord;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VuDataActivities;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VuFaultData;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VuSpecificConditionData;

import java.io.Serializable;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.Data;

@Data
public class TcoData implements Serializable {

    private String siteId;

    private VehicleVdml vehicle;

    private DriverVdml driver;

    /**
     * Starts as an empty list, so the derived getters below return empty rather than reading index
     * 0 until entries are added.
     */
    private List<VuDataActivities> activities = new ArrayList<>();

    private VuFaultData vuFaultData;

    private VuSpecificConditionData vuSpecificConditionData;

    private Instant startDate;

    private Instant finishDate;

    /**
     * Used only as a fallback: getStartLocation returns it only when no start country can be read
     * from the place records.
     */
    private String startLocation;

    private String endLocation;

    public String getVrn() {
        return getVehicle()
                .map(VehicleVdml::getVrn)
                .orElse(null);
    }

    public String getVin() {
        return getVehicle()
                .map(VehicleVdml::getVin)
                .orElse(null);
    }

    public Long getVehicleId() {
        return getVehicle()
                .map(VehicleVdml::getId)
                .orElse(null);
    }

    public Long getDriverId() {
        return getDriver()
                .map(DriverVdml::getId)
                .orElse(null);
    }

    /**
     * A driver with forename "Anna" and surname "Berg" gives "Anna Berg"; with no driver the
     * result is "" rather than null.
     */
    public String getDriverFullName() {
        return getDriver()
                .map(driver -> String.format("%s %s", driver.getForename(), driver.getSurname()))
                .orElse("");
    }

    /**
     * Wraps the nullable field, so the vehicle-based getters above map over it instead of checking
     * for null.
     */
    public Optional<VehicleVdml> getVehicle() {
        return Optional.ofNullable(vehicle);
    }

    public Optional<DriverVdml> getDriver() {
        return Optional.ofNullable(driver);
    }

    /**
     * Treats the last element as the most recent change, so it depends on list order; with three
     * changes it reads index 2. A missing or empty list gives empty.
     */
    public Optional<Instant> getLastActivityTime() {
        Optional<List<ActivityChangeInfo>> activityChangeInfos = getActivityChangeInfos();
        if (activityChangeInfos.isPresent() && activityChangeInfos.get().size() > 0) {
            List<ActivityChangeInfo> activities = activityChangeInfos.get();
            return activities.get(activities.size() - 1).getActivityChange();
        }
        return Optional.empty();
    }

    /**
     * Only the first day of activities is consulted; any later entries are ignored.
     */
    public Optional<List<ActivityChangeInfo>> getActivityChangeInfos() {
        if (activities.size() > 0) {
            return Optional.of(activities.get(0).getVuActivityDailyData().getActivityChangeInfos());
        }
        return Optional.empty();
    }

    private Optional<PlaceRecord> getStartPlaceRecord() {
        // Reads record 0 as the start of the daily work period; a present period data with an
        // empty record list gives empty.
        if (activities.size() > 0 && activities.get(0).getVuPlaceDailyWorkPeriodData() != null
                && activities.get(0).getVuPlaceDailyWorkPeriodData().getVuPlaceDailyWorkPeriodRecords().size() > 0) {
            return Optional.of(activities.get(0).getVuPlaceDailyWorkPeriodData().getVuPlaceDailyWorkPeriodRecords().get(0).getPlaceRecord());
        }
        return Optional.empty();
    }

    private Optional<PlaceRecord> getEndPlaceRecord() {
        // Reads record 1 as the end of the work period, so at least two records are required,
        // otherwise empty is returned.
        if (activities.size() > 0 && activities.get(0).getVuPlaceDailyWorkPeriodData() != null
                && activities.get(0).getVuPlaceDailyWorkPeriodData().getVuPlaceDailyWorkPeriodRecords().size() > 1) {
            return Optional.of(activities.get(0).getVuPlaceDailyWorkPeriodData().getVuPlaceDailyWorkPeriodRecords().get(1).getPlaceRecord());
        }
        return Optional.empty();
    }

    /**
     * A negative odometer value makes the lambda return null, which map turns into an empty
     * Optional, so -1 gives null while 12345 gives 12345.
     */
    public Integer getOdometerStart() {
        return getStartPlaceRecord()
                .map(record -> record.getVehicleOdometerValue() >= 0 ? record.getVehicleOdometerValue() : null)
                .orElse(null);
    }

    public Integer getOdometerEnd() {
        return getEndPlaceRecord()
                .map(record -> record.getVehicleOdometerValue() >= 0 ? record.getVehicleOdometerValue() : null)
                .orElse(null);
    }

    /**
     * Gives null when there is no start record or the record has no country.
     */
    private NationNumeric getStartNation() {
        return getStartPlaceRecord()
                .map(record -> record.getDailyWorkPeriodCountry())
                .orElse(null);
    }

    private NationNumeric getEndNation() {
        return getEndPlaceRecord()
                .map(record -> record.getDailyWorkPeriodCountry())
                .orElse(null);
    }

    /**
     * A country read from record 0 takes precedence over the stored startLocation, and the enum
     * constant name is returned; with neither available the result is "".
     */
    public String getStartLocation() {
        NationNumeric startNation = getStartNation();
        if (startNation == null) {
            return this.startLocation == null ? "" : this.startLocation;
        }
        return startNation.name();
    }

    /**
     * Same precedence as getStartLocation, but the country comes from record 1, so a single record
     * falls back to the stored endLocation.
     */
    public String getEndLocation() {
        NationNumeric endNation = getEndNation();
        if (endNation == null) {
            return this.endLocation == null ? "" : this.endLocation;
        }
        return endNation.name();
    }
}
