/*
 * Exposes first-generation card data through the DriverCard interface. Vehicle records become
 * DriverCardVehicle values, are grouped by nation plus VRN and are reduced to the earliest first
 * use per group; DriverCardGeneration2 reuses these protected helpers. Last activity time comes
 * from taking the daily record with the latest date and then the latest change inside it.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.facade.driver;

import com.solraria.tisweb.dmm.dtco.parser.api.facade.DriverCard;
import com.solraria.tisweb.dmm.dtco.parser.api.facade.DriverCardVehicle;
import com.solraria.tisweb.dmm.dtco.parser.api.facade.card.DriverCardActivityRecord;
import com.solraria.tisweb.dmm.dtco.parser.api.model.ActivityChangeInfo;
import com.solraria.tisweb.dmm.dtco.parser.api.model.CardDownload;
import com.solraria.tisweb.dmm.dtco.parser.api.model.CardDriverActivity;
import com.solraria.tisweb.dmm.dtco.parser.api.model.CardDtcoGeneration1;
import com.solraria.tisweb.dmm.dtco.parser.api.model.CardVehicleRecord;
import com.solraria.tisweb.dmm.dtco.parser.api.model.DriverCardDtcoData;
import com.solraria.tisweb.dmm.dtco.parser.api.model.Generation;
import com.solraria.tisweb.dmm.dtco.parser.api.model.Identification;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VehicleUsed;

import java.time.Instant;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class DriverCardGeneration1 implements DriverCard {
    private final CardDtcoGeneration1 driverCardDataGeneration1;

    public DriverCardGeneration1(final CardDtcoGeneration1 driverCardDataGeneration1) {
        // Rejecting null here lets every getter dereference the field without a check.
        Objects.requireNonNull(driverCardDataGeneration1);
        this.driverCardDataGeneration1 = driverCardDataGeneration1;
    }

    @Override
    public Generation getGeneration() {
        return Generation.GEN_1;
    }

    @Override
    public Optional<Identification> getIdentification() {
        // Identification counts only when both the card part and the holder part are set;
        // otherwise the result is empty.
        return driverCardDataGeneration1.getIdentification()
                .filter(
                        identification -> identification.getCardIdentification() != null &&
                                identification.getDriverCardHolderIdentification() != null);
    }

    @Override
    public Set<DriverCardVehicle> getDriverCardVehicles() {
        // A missing vehicles-used block yields an empty set rather than an error.
        return driverCardDataGeneration1.getVehicleUsed()
                .map(vehicleUsed -> getDriverCardVehicles(vehicleUsed).collect(Collectors.toSet()))
                .orElse(Collections.emptySet());
    }

    protected Stream<DriverCardVehicle> getDriverCardVehicles(final VehicleUsed vehicleUsed) {
        // A null block or a null record list is treated as no records, so callers may pass a
        // possibly-null block.
        List<CardVehicleRecord> cardVehicleRecords = Optional.ofNullable(vehicleUsed)
                .map(VehicleUsed::getCardVehicleRecords)
                .orElse(Collections.emptyList());
        // Records without a first-use instant are dropped before grouping because getFirstUsed
        // compares on it. For example, two records with the same nation and VRN first used at
        // 10:00 and 08:00 collapse to the 08:00 one, while a record with another VRN stays
        // separate.
        return cardVehicleRecords.stream()
                .map(DriverCardVehicleImpl::fromCardVehicleRecord)
                .filter(vehicleData -> vehicleData.getFirstUse() != null)
                .collect(Collectors.groupingBy(this::getVehicleIdentifier))
                .values()
                .stream()
                .map(Collection::stream)
                .map(this::getFirstUsed)
                .filter(Optional::isPresent)
                .map(Optional::get);
    }

    /**
     * The group key is the nation string followed directly by the VRN, so the same VRN under
     * different nations stays in separate groups.
     */
    protected String getVehicleIdentifier(DriverCardVehicle driverCardVehicle) {
        return driverCardVehicle.getRegistrationCountry().getNationString() +
                driverCardVehicle.getVrn();
    }

    protected Optional<DriverCardVehicle> getFirstUsed(final Stream<DriverCardVehicle> sameVrnVehicles) {
        // Called on non-empty groups, so the result is present there; an empty stream gives an
        // empty Optional.
        return sameVrnVehicles.min(Comparator.comparing(DriverCardVehicle::getFirstUse));
    }

    @Override
    public Optional<Instant> getDownloadDate() {
        return driverCardDataGeneration1.getCardDownload().flatMap(CardDownload::getLastCardDownload);
    }

    @Override
    public Optional<Instant> getLastActivityTime() {
        // Only the latest-dated daily record is searched, so if it has no timed changes the result
        // is empty even when earlier days have some.
        return getLatestActivityRecord()
                .flatMap(DriverCardActivityRecord::getLatestActivityChange)
                .flatMap(ActivityChangeInfo::getActivityChange);
    }

    public List<DriverCardActivityRecord> getActivityRecords() {
        // Raw daily records are wrapped anew on each call; missing activity data gives an empty
        // list.
        return driverCardDataGeneration1.getActivityData()
                .map(CardDriverActivity::getCardActivityDailyRecords)
                .map(records -> records.stream().map(DriverCardActivityRecord::new).collect(Collectors.toList()))
                .orElse(Collections.emptyList());
    }

    public Optional<DriverCardActivityRecord> getLatestActivityRecord() {
        // Records without a date are skipped, which makes the get inside the comparator safe.
        return getActivityRecords().stream()
                .filter(r -> r.getActivityDate().isPresent())
                .max(Comparator.comparing(r -> r.getActivityDate().get()));
    }

    protected CardDtcoGeneration1 getDriverCardDataGeneration1() {
        return driverCardDataGeneration1;
    }

    @Override
    public DriverCardDtcoData getRaw() {
        // A fresh raw wrapper holding only the first-generation data is built on each call.
        return new DriverCardDtcoData(driverCardDataGeneration1);
    }
}
