/*
 * Exposes sizing values held in a plain parser context as typed getters, each reading a fixed
 * string key from the wrapped context. The get, put and remove calls pass straight through, so a
 * value put through either object is seen by both.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.parsers;

import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;
import com.solraria.tisweb.dmm.dtco.parser.api.model.StructureIndex;

import java.util.Optional;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class DefaultApplicationIdentificationContext implements ApplicationIdentificationContext {
    /**
     * Count returned when the context has no entry for specific condition records.
     */
    private static final int NO_OF_SPECIFIC_CONDITION_RECORDS_GENERATION_1 = 56;

    private ParserContext simpleContext;

    @Override
    public int getNoOfEventsPerType() {
        // The (int) cast unboxes an Integer, so an absent key throws NullPointerException and a
        // non-Integer value throws ClassCastException; the same holds for every plain int getter
        // in this class.
        return (int) simpleContext.get("noOfEventsPerType");
    }

    @Override
    public int getNoOfFaultsPerType() {
        return (int) simpleContext.get("noOfFaultsPerType");
    }

    @Override
    public int getActivityStructureLength() {
        return (int) simpleContext.get("activityStructureLength");
    }

    @Override
    public int getNoOfCardVehicleRecords() {
        return (int) simpleContext.get("noOfCardVehicleRecords");
    }

    @Override
    public int getNoOfCardPlaceRecords() {
        return (int) simpleContext.get("noOfCardPlaceRecords");
    }

    @Override
    public int getNoOfCardVehicleUsedRecords() {
        return (int) simpleContext.get("noOfCardVehicleUnitRecords");
    }

    @Override
    public int getNoOfGnssPlaceRecords() {
        return (int) simpleContext.get("noOfGnssPlaces");
    }

    @Override
    public int getNoOfSpecificConditionRecords() {
        // Unlike the other counters, a missing entry does not fail: null becomes an empty Optional
        // and 56 is returned.
        return Optional.ofNullable(simpleContext.get("noOfSpecificConditionRecords"))
                .map(Integer.class::cast)
                .orElse(NO_OF_SPECIFIC_CONDITION_RECORDS_GENERATION_1);
    }

    @Override
    public StructureIndex getStructureIndex() {
        return (StructureIndex) simpleContext.get("structureIndex");
    }

    @Override
    public Object get(final String key) {
        return simpleContext.get(key);
    }

    @Override
    public Object put(final String key, final Object object) {
        return simpleContext.put(key, object);
    }

    @Override
    public Object remove(final String key) {
        return simpleContext.remove(key);
    }
}
