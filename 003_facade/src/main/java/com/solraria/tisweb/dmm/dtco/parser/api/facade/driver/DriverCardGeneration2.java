/*
 * Extends the first-generation card view with second-generation data, preferring or merging gen-2
 * content and falling back to the gen-1 parts held by the superclass. Identification prefers the
 * gen-2 block, and activity records are the gen-1 list followed by the gen-2 ones. Vehicles from
 * both generations are regrouped by nation plus VRN, keeping the earliest first use and filling
 * its VIN from any member of the group.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.facade.driver;

import com.solraria.tisweb.dmm.dtco.parser.api.facade.DriverCardVehicle;
import com.solraria.tisweb.dmm.dtco.parser.api.facade.card.DriverCardActivityRecord;
import com.solraria.tisweb.dmm.dtco.parser.api.model.CardActivityDailyRecord;
import com.solraria.tisweb.dmm.dtco.parser.api.model.CardDtcoGeneration1;
import com.solraria.tisweb.dmm.dtco.parser.api.model.CardDtcoGeneration2;
import com.solraria.tisweb.dmm.dtco.parser.api.model.DriverCardDtcoData;
import com.solraria.tisweb.dmm.dtco.parser.api.model.Generation;
import com.solraria.tisweb.dmm.dtco.parser.api.model.Identification;
import com.google.common.collect.Streams;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.collections.CollectionUtils;

public class DriverCardGeneration2 extends DriverCardGeneration1 {
    private final CardDtcoGeneration2 driverCardDataGeneration2;

    public DriverCardGeneration2(final CardDtcoGeneration1 driverCardDataGeneration1,
                                 final CardDtcoGeneration2 driverCardDataGeneration2) {
        super(driverCardDataGeneration1);
        // Both parts are required; the super call has already rejected a null gen-1 part.
        Objects.requireNonNull(driverCardDataGeneration2);
        this.driverCardDataGeneration2 = driverCardDataGeneration2;
    }

    @Override
    public Generation getGeneration() {
        return Generation.GEN_2;
    }

    @Override
    public Optional<Identification> getIdentification() {
        // Gen-2 identification wins only when both its card part and its holder part are set;
        // otherwise the gen-1 rules apply.
        Optional<Identification> identificationGen2 = Optional.ofNullable(driverCardDataGeneration2.getIdentification())
                .filter(
                        identification -> identification.getCardIdentification() != null &&
                                identification.getDriverCardHolderIdentification() != null);
        if (identificationGen2.isPresent()) {
            return identificationGen2;
        }
        return super.getIdentification();
    }

    @Override
    public DriverCardDtcoData getRaw() {
        return new DriverCardDtcoData(getDriverCardDataGeneration1(), driverCardDataGeneration2);
    }

    @Override
    public List<DriverCardActivityRecord> getActivityRecords() {
        // getActivityData is dereferenced directly, so gen-2 data must carry it.
        List<CardActivityDailyRecord> activityRecords = driverCardDataGeneration2.getActivityData()
                .getCardActivityDailyRecords();
        // With no gen-2 daily records, only the gen-1 list is returned; otherwise gen-1 records
        // come first, and getLatestActivityRecord still picks by date, not by position.
        if (CollectionUtils.isEmpty(activityRecords)) {
            return super.getActivityRecords();
        } else {
            return Stream
                    .concat(
                            super.getActivityRecords().stream(),
                            activityRecords.stream().map(DriverCardActivityRecord::new))
                    .collect(Collectors.toList());
        }
    }

    @Override
    public Set<DriverCardVehicle> getDriverCardVehicles() {
        // The super calls avoid recursing into this override. Each generation's vehicles are
        // reduced separately, so a vehicle seen on both arrives twice and the second grouping
        // merges it: gen-1 first used at 09:00 without a VIN plus gen-2 with the same nation and
        // VRN at 07:00 with a VIN gives the 07:00 entry with that VIN.
        return Streams.concat(
                        super.getDriverCardVehicles().stream(),
                        super.getDriverCardVehicles(driverCardDataGeneration2.getVehicleUsed()))
                .collect(Collectors.groupingBy(super::getVehicleIdentifier))
                .values()
                .stream()
                .map(this::getFirstUsedWithVin)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.toSet());
    }

    /**
     * Takes the first used vehicle and, if exists, gets VIN from another driver card vehicle that has the same VRN.
     *
     * @param sameVrnVehicles cannot be null.
     * @return DriverCardVehicle with properly set VIN if possible.
     */
    private Optional<DriverCardVehicle> getFirstUsedWithVin(Collection<DriverCardVehicle> sameVrnVehicles) {
        // The first-used vehicle is copied before the VIN is set, so the grouped source objects
        // stay unchanged.
        Optional<DriverCardVehicle> firstUsed = super.getFirstUsed(sameVrnVehicles.stream());
        return firstUsed.map(vehicle -> applyVin(DriverCardVehicleImpl.fromDriverCardVehicle(vehicle), sameVrnVehicles));
    }

    private DriverCardVehicle applyVin(DriverCardVehicleImpl vehicle, Collection<DriverCardVehicle> sameVrnVehicles) {
        // The VIN taken is the first present one in group order, which need not be the first-used
        // vehicle's own; with none present, the copy keeps its existing empty VIN.
        Optional<String> vin = getVin(sameVrnVehicles.stream());
        vin.ifPresent(vehicle::setVin);
        return vehicle;
    }

    private Optional<String> getVin(final Stream<DriverCardVehicle> sameVrnVehicles) {
        return sameVrnVehicles.map(DriverCardVehicle::getVin)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .findFirst();
    }
}
