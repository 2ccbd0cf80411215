/*
 * Lists the two card generations, each with a raw byte code and a readable number (1 or 2), and
 * looks a generation up by either one.
 */
package com.solraria.tisweb.dmm.tacho.cardreader.api.model;

public enum StructureIndex {
    GEN_1((byte) 0x00, 1),
    GEN_2((byte) 0x01, 2),
    ;

    private byte value;
    private int readableNumber;

    /**
     * Only 0x00 and 0x01 match; any other byte throws IllegalArgumentException.
     */
    public static StructureIndex getByValue(byte value) {
        for (StructureIndex index : StructureIndex.values()) {
            if (value == index.value) {
                return index;
            }
        }
        throw new IllegalArgumentException("There is no structure index of value " + value);
    }

    /**
     * Takes the readable number, so 2 gives GEN_2 and 0 throws, whereas getByValue maps 0 to
     * GEN_1.
     */
    public static StructureIndex getByNumber(int number) {
        for (StructureIndex index : StructureIndex.values()) {
            if (number == index.readableNumber) {
                return index;
            }
        }
        throw new IllegalArgumentException("There is no structure index " + number);
    }

    StructureIndex(byte value, int readableNumber) {
        this.value = value;
        this.readableNumber = readableNumber;
    }

    public byte getValue() {
        return value;
    }

    public int getReadableNumber() {
        return readableNumber;
    }
}
