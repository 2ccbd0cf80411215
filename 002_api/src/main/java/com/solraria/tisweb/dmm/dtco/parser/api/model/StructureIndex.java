/*
 * Maps between a structure index value, a generation number and a label. Two linear lookups search
 * by either number and throw UnsupportedOperationException when nothing matches.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.experimental.FieldDefaults;

@Getter
@FieldDefaults(level = AccessLevel.PRIVATE)
@AllArgsConstructor
public enum StructureIndex {
    GEN_1(0, 1, "Generation 1 applications"),
    GEN_2(1, 2, "Generation 2 applications"),
    /**
     * Unlike the first two constants, value and generation number are equal here, so 22 resolves
     * through either lookup.
     */
    GEN_2v2(22, 22, "Generation 2v2 applications");


    int value;
    int generationNumber;
    String description;

    /**
     * Matches on the raw index, so 0 gives GEN_1, 1 gives GEN_2 and 2 throws.
     */
    public static StructureIndex getByValue(int value) {
        for (StructureIndex status : StructureIndex.values()) {
            if (status.getValue() == value) {
                return status;
            }
        }

        throw new UnsupportedOperationException(
            "There is no CardStructure.StructureIndex for value: " + value);
    }

    /**
     * Matches on generation number, so 2 gives GEN_2 and 0 throws.
     */
    public static StructureIndex getByGenerationNumber(int value) {
        for (StructureIndex structureIndex : StructureIndex.values()) {
            if (structureIndex.getGenerationNumber() == value) {
                return structureIndex;
            }
        }

        throw new UnsupportedOperationException(
            "There is no CardStructure.StructureIndex for generation number: " + value);
    }

}
