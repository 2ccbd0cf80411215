/*
 * Holds a card's structure version: the generation decoded from a raw structure byte, and the
 * change index kept as an int.
 */
package com.solraria.tisweb.dmm.tacho.cardreader.api.model;

public class CardStructureVersion {
    private StructureIndex structureIndex;
    private int changeIndex;

    public CardStructureVersion(byte structureIndex, byte changeIndex) {
        // Throws IllegalArgumentException for any byte other than 0x00 or 0x01, because only GEN_1
        // and GEN_2 exist; for example, 0x01 gives GEN_2.
        this.structureIndex = StructureIndex.getByValue(structureIndex);
        // Widening from byte keeps the sign, so raw bytes of 0x80 or above become negative; for
        // example, (byte) 0xFF is stored as -1.
        this.changeIndex = changeIndex;
    }

    public StructureIndex getStructureIndex() {
        return structureIndex;
    }

    public int getChangeIndex() {
        return changeIndex;
    }

    @Override
    public String toString() {
        return "CardStructureVersion(structureIndex=" + this.getStructureIndex() + ", changeIndex=" + this.getChangeIndex() + ")";
    }
}
