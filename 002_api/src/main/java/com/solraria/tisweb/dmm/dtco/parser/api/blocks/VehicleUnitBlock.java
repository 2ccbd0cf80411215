/*
 * Defines the vehicle unit data blocks and decides whether each one is missing from parsed vehicle
 * unit data. Each constant holds a predicate that isMissing runs. The predicates are built from
 * the helpers below, which read the block from the generation 1, 2 and 2v2 parts of the data
 * through one accessor per generation.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.blocks;

import com.solraria.tisweb.dmm.dtco.parser.api.model.DtcoDataFile;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VehicleUnitDtcoData;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VehicleUnitDtcoGeneration1;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VehicleUnitDtcoGeneration2;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VehicleUnitDtcoGeneration2v2;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;

import org.apache.commons.collections.CollectionUtils;

public enum VehicleUnitBlock implements Block<VehicleUnitDtcoData> {

    /**
     * A block like this counts as missing only when none of the three generations yields a present
     * value for it.
     */
    OVERVIEW(data -> !isPresent(data, VehicleUnitDtcoGeneration1::getOverview, VehicleUnitDtcoGeneration2::getOverview, VehicleUnitDtcoGeneration2v2::getOverview)),
    /**
     * Unlike the others, ACTIVITY counts as missing as soon as any present generation holds an
     * empty activity list, even if another generation has activities.
     */
    ACTIVITY(data -> isEmpty(data, VehicleUnitDtcoGeneration1::getActivities, VehicleUnitDtcoGeneration2::getActivities, VehicleUnitDtcoGeneration2v2::getActivities)),
    EVENT_FAULT(data -> !isPresent(data, VehicleUnitDtcoGeneration1::getEventsAndFaults, VehicleUnitDtcoGeneration2::getEventsAndFaults, VehicleUnitDtcoGeneration2v2::getEventsAndFaults)),
    SPEED(data -> !isPresent(data, VehicleUnitDtcoGeneration1::getDetailedSpeed, VehicleUnitDtcoGeneration2::getDetailedSpeed, VehicleUnitDtcoGeneration2v2::getDetailedSpeed)),
    TECHNICAL(data -> !isPresent(data, VehicleUnitDtcoGeneration1::getTechnicalData, VehicleUnitDtcoGeneration2::getTechnicalData, VehicleUnitDtcoGeneration2v2::getTechnicalData));

    /**
     * Stored as a raw Predicate, but the constructor only accepts one typed for vehicle unit data.
     */
    private final Predicate missingPredicate;

    VehicleUnitBlock(Predicate<VehicleUnitDtcoData> missingPredicate) {
        this.missingPredicate = missingPredicate;
    }

    private static boolean isPresent(VehicleUnitDtcoData data, Function<VehicleUnitDtcoGeneration1, ?> generation1BlockAccessor, Function<VehicleUnitDtcoGeneration2, ?> generation2BlockAccessor, Function<VehicleUnitDtcoGeneration2v2, ?> generation2v2BlockAccessor) {
        // Checks generations in the order 1, 2, 2v2 and stops at the first that holds the block;
        // an absent generation is passed on as null.
        return isPresent(data.getGeneration1().orElse(null), generation1BlockAccessor) || isPresent(data.getGeneration2().orElse(null), generation2BlockAccessor) || isPresent(data.getGeneration2v2().orElse(null), generation2v2BlockAccessor);
    }

    private static <T extends DtcoDataFile> boolean isPresent(T data, Function<T, ?> generation1BlockAccessor) {
        // An accessor may return the block directly or wrapped in an Optional. An empty Optional
        // is unwrapped to null and counts as absent, as does a null generation.
        return Optional.ofNullable(data).map(generation1BlockAccessor).map(content -> content instanceof Optional ? ((Optional) content).orElse(null) : content).isPresent();
    }

    private static boolean isEmpty(VehicleUnitDtcoData data, Function<VehicleUnitDtcoGeneration1, List> generation1BlockAccessor, Function<VehicleUnitDtcoGeneration2, List> generation2BlockAccessor, Function<VehicleUnitDtcoGeneration2v2, List> generation2v2BlockAccessor) {
        return isEmpty(data.getGeneration1().orElse(null), generation1BlockAccessor) || isEmpty(data.getGeneration2().orElse(null), generation2BlockAccessor) || isEmpty(data.getGeneration2v2().orElse(null), generation2v2BlockAccessor);
    }

    private static <T extends DtcoDataFile> boolean isEmpty(T data, Function<T, List> generation1BlockAccessor) {
        // Only a non-null empty list yields true; an absent generation or a null list leaves an
        // empty Optional and so gives false.
        return Optional.ofNullable(data).map(generation1BlockAccessor).map(CollectionUtils::isEmpty).orElse(false);
    }

    @Override
    public boolean isMissing(VehicleUnitDtcoData data) {
        return missingPredicate.test(data);
    }
}
