/*
 * Tests how ParserApiFacadeFactory picks a facade for parsed driver card, vehicle unit and Vdo
 * data, and how the driver card facade combines card generations. Each test builds the model
 * objects by hand with the two static helpers, so no file parsing is involved. The driver card
 * tests pin three behaviours: generation 2 is preferred, identification falls back to generation 1
 * when the generation 2 holder is missing, and vehicle records are merged by vrn. The vehicle unit
 * and Vdo tests pin the order of preference between generations and the rejection of data that has
 * no version set.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.facade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.solraria.tisweb.dmm.dtco.parser.api.facade.driver.DriverCardGeneration1;
import com.solraria.tisweb.dmm.dtco.parser.api.facade.driver.DriverCardGeneration2;
import com.solraria.tisweb.dmm.dtco.parser.api.facade.vehicle.VdoGeneration4;
import com.solraria.tisweb.dmm.dtco.parser.api.facade.vehicle.VehicleUnitGeneration1;
import com.solraria.tisweb.dmm.dtco.parser.api.facade.vehicle.VehicleUnitGeneration2v2;
import com.solraria.tisweb.dmm.dtco.parser.api.model.CardDtcoGeneration1;
import com.solraria.tisweb.dmm.dtco.parser.api.model.CardDtcoGeneration2;
import com.solraria.tisweb.dmm.dtco.parser.api.model.CardIdentification;
import com.solraria.tisweb.dmm.dtco.parser.api.model.CardVehicleRecord;
import com.solraria.tisweb.dmm.dtco.parser.api.model.DriverCardDtcoData;
import com.solraria.tisweb.dmm.dtco.parser.api.model.DriverCardHolderIdentification;
import com.solraria.tisweb.dmm.dtco.parser.api.model.EncodedString;
import com.solraria.tisweb.dmm.dtco.parser.api.model.Identification;
import com.solraria.tisweb.dmm.dtco.parser.api.model.NationNumeric;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VdoDtcoData;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VdoDtcoVersion4;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VdoDtcoVersion4v1;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VehicleRegistrationIdentification;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VehicleRegistrationNumber;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VehicleUnitDtcoData;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VehicleUnitDtcoGeneration1;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VehicleUnitDtcoGeneration2;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VehicleUnitDtcoGeneration2v2;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VehicleUsed;

import java.time.Instant;
import java.util.Arrays;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ParserApiFacadeFactoryTest {

    /**
     * Each test method gets a new instance under JUnit's default lifecycle, so the factory is
     * never shared between tests.
     */
    private final ParserApiFacadeFactory factory = new ParserApiFacadeFactory();

    /**
     * Always sets card identification but sets a driver card holder only when withHolder is true.
     * The tests below show that a missing holder is what makes the factory treat an identification
     * as unusable.
     */
    private static Identification identification(boolean withHolder) {
        Identification identification = new Identification();
        identification.setCardIdentification(new CardIdentification());
        if (withHolder) {
            identification.setDriverCardHolderIdentification(new DriverCardHolderIdentification());
        }
        return identification;
    }

    /**
     * Builds an Austrian registration whose number uses code page 1. The first-use time is parsed
     * from ISO-8601 UTC text, and vin may be null to model a record without one.
     */
    private static CardVehicleRecord vehicle(String vrn, String firstUse, String vin) {
        CardVehicleRecord record = new CardVehicleRecord();
        record.setVehicleRegistration(new VehicleRegistrationIdentification(NationNumeric.AUSTRIA,
                new VehicleRegistrationNumber(new EncodedString(1, vrn))));
        record.setVehicleFirstUse(Instant.parse(firstUse));
        record.setVehicleIdentificationNumber(vin);
        return record;
    }

    @Test
    void generation2CardWinsAndFallsBackToGeneration1IdentificationWhenIncomplete() {
        CardDtcoGeneration1 gen1 = new CardDtcoGeneration1();
        Identification gen1Identification = identification(true);
        gen1.setIdentification(gen1Identification);
        CardDtcoGeneration2 gen2 = new CardDtcoGeneration2();
        gen2.setIdentification(identification(false));

        // With both generations present, the facade must be of the generation 2 type.
        DriverCard card = factory.getDriverCard(new DriverCardDtcoData(gen1, gen2));

        assertInstanceOf(DriverCardGeneration2.class, card);
        // assertSame requires the very object taken from generation 1, because the generation 2
        // identification has no holder.
        assertSame(gen1Identification, card.getIdentification().get());
    }

    @Test
    void generation1CardWithoutHolderHasNoIdentification() {
        CardDtcoGeneration1 gen1 = new CardDtcoGeneration1();
        gen1.setIdentification(identification(false));

        // The single-argument constructor supplies only generation 1 data.
        DriverCard card = factory.getDriverCard(new DriverCardDtcoData(gen1));

        assertInstanceOf(DriverCardGeneration1.class, card);
        // Without a holder, identification is empty rather than a partly filled object.
        assertFalse(card.getIdentification().isPresent());
    }

    @Test
    void generation2VehiclesAreMergedByVrnKeepingEarliestUseAndAnyVin() {
        CardDtcoGeneration1 gen1 = new CardDtcoGeneration1();
        VehicleUsed gen1Used = new VehicleUsed();
        gen1Used.setCardVehicleRecords(Arrays.asList(
                vehicle("W-123", "2023-01-02T08:00:00Z", null),
                vehicle("W-999", "2023-01-05T08:00:00Z", null)));
        gen1.setVehicleUsed(gen1Used);
        CardDtcoGeneration2 gen2 = new CardDtcoGeneration2();
        // The setter is called straight on a fresh CardDtcoGeneration2, so that class must already
        // hold a non-null VehicleUsed.
        gen2.getVehicleUsed().setCardVehicleRecords(Arrays.asList(
                vehicle("W-123", "2023-01-03T08:00:00Z", "VIN00000000000001 ")));

        Set<DriverCardVehicle> vehicles = factory.getDriverCard(new DriverCardDtcoData(gen1, gen2)).getDriverCardVehicles();

        // W-123 occurs in both generations and W-999 only in generation 1, so merging by vrn
        // leaves two vehicles.
        assertEquals(2, vehicles.size());
        DriverCardVehicle merged = vehicles.stream().filter(v -> v.getVrn().equals("W-123")).findFirst().get();
        // The earlier first use wins: the generation 1 time is one day before the generation 2
        // time for the same vrn.
        assertEquals(Instant.parse("2023-01-02T08:00:00Z"), merged.getFirstUse());
        // The vin comes from the only record that has one, with its trailing space trimmed; the
        // null vin of the generation 1 record does not override it.
        assertEquals("VIN00000000000001", merged.getVin().get());
    }

    @Test
    void vehicleUnitPrefersGeneration1ThenGeneration2v2() {
        VehicleUnitDtcoData all = new VehicleUnitDtcoData();
        all.setGeneration1(new VehicleUnitDtcoGeneration1());
        all.setGeneration2(new VehicleUnitDtcoGeneration2());
        // When generations 1 and 2 are both set, the generation 1 facade is chosen.
        assertInstanceOf(VehicleUnitGeneration1.class, factory.getVehicleUnit(all));

        VehicleUnitDtcoData only2v2 = new VehicleUnitDtcoData();
        only2v2.setGeneration2v2(new VehicleUnitDtcoGeneration2v2());
        // With only 2v2 set, the factory still finds it and returns the 2v2 facade.
        assertInstanceOf(VehicleUnitGeneration2v2.class, factory.getVehicleUnit(only2v2));
    }

    @Test
    void vdoPrefersVersion4OverVersion4v1AndRejectsEmptyData() {
        VdoDtcoData data = new VdoDtcoData();
        data.setDtcoVersion4(new VdoDtcoVersion4());
        data.setDtcoVersion4v1(new VdoDtcoVersion4v1());
        // When versions 4 and 4v1 are both set, version 4 is chosen.
        assertInstanceOf(VdoGeneration4.class, factory.getVdo(data));

        // Data with no version set yields no facade and raises IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> factory.getVdo(new VdoDtcoData()));
    }
}
