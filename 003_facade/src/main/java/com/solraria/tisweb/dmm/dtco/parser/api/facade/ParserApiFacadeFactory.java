/*
 * Wraps raw parse results in facade objects, choosing the implementation by which generation's
 * data is present. Each method checks its candidates in a fixed order and returns on the first
 * match, so when several generations are populated the earlier check wins. If none is present, it
 * throws IllegalArgumentException with the raw data in the message.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.facade;

import com.solraria.tisweb.dmm.dtco.parser.api.facade.driver.DriverCardGeneration1;
import com.solraria.tisweb.dmm.dtco.parser.api.facade.driver.DriverCardGeneration2;
import com.solraria.tisweb.dmm.dtco.parser.api.facade.vehicle.VdoGeneration3;
import com.solraria.tisweb.dmm.dtco.parser.api.facade.vehicle.VdoGeneration4;
import com.solraria.tisweb.dmm.dtco.parser.api.facade.vehicle.VdoGeneration4v1;
import com.solraria.tisweb.dmm.dtco.parser.api.facade.vehicle.VehicleUnitGeneration1;
import com.solraria.tisweb.dmm.dtco.parser.api.facade.vehicle.VehicleUnitGeneration2;
import com.solraria.tisweb.dmm.dtco.parser.api.facade.vehicle.VehicleUnitGeneration2v2;
import com.solraria.tisweb.dmm.dtco.parser.api.model.CardDtcoGeneration2;
import com.solraria.tisweb.dmm.dtco.parser.api.model.DriverCardDtcoData;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VdoDtcoData;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VehicleUnitDtcoData;

import java.util.Objects;
import java.util.Optional;

public class ParserApiFacadeFactory {

    public DriverCard getDriverCard(final DriverCardDtcoData rawDriverCardDtcoData) {
        Optional<CardDtcoGeneration2> cardDtcoGeneration2 = rawDriverCardDtcoData.getCardDtcoGeneration2();
        // Second-generation data takes precedence, and the gen-1 part is passed along too; the
        // superclass constructor rejects a null gen-1 part, so gen-2 data without gen-1 data
        // throws NullPointerException rather than falling through.
        if (cardDtcoGeneration2.isPresent()) {
            return new DriverCardGeneration2(rawDriverCardDtcoData.getCardDtcoGeneration1(), cardDtcoGeneration2.get());
        } else if (Objects.nonNull(rawDriverCardDtcoData.getCardDtcoGeneration1())) {
            return new DriverCardGeneration1(rawDriverCardDtcoData.getCardDtcoGeneration1());
        }

        throw new IllegalArgumentException("There is no DriverCard for data: " + rawDriverCardDtcoData);
    }

    public VehicleUnit getVehicleUnit(VehicleUnitDtcoData rawVehicleData) {
        // Generation 1 is checked first, then 2, then 2v2, so data with more than one populated
        // yields the earliest in this order.
        if (rawVehicleData.getGeneration1().isPresent()) {
            return new VehicleUnitGeneration1(rawVehicleData.getGeneration1().get());
        }
        if (rawVehicleData.getGeneration2().isPresent()) {
            return new VehicleUnitGeneration2(rawVehicleData.getGeneration2().get());
        }
        if (rawVehicleData.getGeneration2v2().isPresent()) {
            return new VehicleUnitGeneration2v2(rawVehicleData.getGeneration2v2().get());
        }

        throw new IllegalArgumentException("There is no VehicleUnit for data: " + rawVehicleData);
    }

    public Vdo getVdo(VdoDtcoData rawVdoData) {

        // These getters return plain references rather than Optionals, so presence is a null
        // check; version 3 beats 4, which beats 4v1.
        if (Objects.nonNull(rawVdoData.getDtcoVersion3())) {
            return new VdoGeneration3(rawVdoData.getDtcoVersion3());
        }
        if (Objects.nonNull(rawVdoData.getDtcoVersion4())) {
            return new VdoGeneration4(rawVdoData.getDtcoVersion4());
        }
        if (Objects.nonNull(rawVdoData.getDtcoVersion4v1())) {
            return new VdoGeneration4v1(rawVdoData.getDtcoVersion4v1());
        }

        throw new IllegalArgumentException("There is no Vdo for data: " + rawVdoData);
    }
}
