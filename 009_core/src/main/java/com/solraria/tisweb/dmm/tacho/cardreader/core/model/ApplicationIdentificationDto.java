/*
 * Holds the equipment type and card structure version and uses them to pick a concrete G1 or G2
 * driver record, filled from a map of raw byte arrays. Dispatch runs first on equipment type and
 * then on structure generation, and the DTO itself cannot produce bytes.
 */
package com.solraria.tisweb.dmm.tacho.cardreader.core.model;

import com.solraria.tisweb.dmm.tacho.cardreader.api.model.ApplicationIdentification;
import com.solraria.tisweb.dmm.tacho.cardreader.api.model.CardStructureVersion;
import com.solraria.tisweb.dmm.tacho.cardreader.api.model.EquipmentType;
import com.solraria.tisweb.dmm.tacho.cardreader.api.model.StructureIndex;

import java.util.Map;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@AllArgsConstructor
public class ApplicationIdentificationDto implements ApplicationIdentification {

    private EquipmentType equipmentType;
    private CardStructureVersion cardStructureVersion;

    /**
     * Only DRIVER_CARD is handled; any other equipment type throws UnsupportedOperationException.
     */
    public static ApplicationIdentification fill(final ApplicationIdentificationDto aid,
                                                 final Map<String, Optional<byte[]>> dataMap) {
        switch (aid.getEquipmentType()) {

            case DRIVER_CARD:
                return getDriverCardData(aid, dataMap);
            default:
                throw new UnsupportedOperationException("Unsupported equipment type " + aid.getEquipmentType());
        }
    }

    private static ApplicationIdentification getDriverCardData(final ApplicationIdentificationDto aid,
                                                               final Map<String, Optional<byte[]>> dataMap) {

        final StructureIndex cardGeneration = aid.getCardStructureVersion().getStructureIndex();
        // For a GEN_1 card the map must hold this key, because a missing key gives null and the
        // isPresent call then throws.
        final Optional<byte[]> optionalData = dataMap.get("GEN1_BYTE_DATA");
        switch (cardGeneration) {
            case GEN_1:
                if (optionalData.isPresent()) {
                    return DriverApplicationIdentificationG1.create(optionalData.get());
                }
                // A GEN_1 card whose byte data is empty falls through to the G2 parser below, as
                // does every GEN_2 card.
                break;
            case GEN_2:
                break;
            default:
                throw new UnsupportedOperationException("Unsupported generation " + cardGeneration);
        }
        return DriverApplicationIdentificationG2.create(dataMap);
    }

    @Override
    public StructureIndex getStructureIndex() {
        return cardStructureVersion.getStructureIndex();
    }

    /**
     * Always throws; callers must use the record returned by fill to get bytes.
     */
    public byte[] getBytes() {
        throw new UnsupportedOperationException("This method is unsupported for the ApplicationIdentificationDTO");
    }
}
