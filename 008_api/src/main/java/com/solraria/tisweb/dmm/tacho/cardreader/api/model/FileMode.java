/*
 * Enumerates the four combinations of file Type and card generation, each with a byte code from 0
 * to 3. A mode can be resolved either from a type and generation pair or from its code.
 */
package com.solraria.tisweb.dmm.tacho.cardreader.api.model;

public enum FileMode {
    EF_G1((byte) 0, Type.EF, StructureIndex.GEN_1),
    SIGNATURE_G1((byte) 1, Type.SIGNATURE, StructureIndex.GEN_1),
    EF_G2((byte) 2, Type.EF, StructureIndex.GEN_2),
    SIGNATURE_G2((byte) 3, Type.SIGNATURE, StructureIndex.GEN_2),
    ;

    private byte value;
    private Type type;
    private StructureIndex generation;

    /**
     * Shortcut for the plain elementary-file mode of a generation; for example, GEN_2 gives EF_G2.
     */
    public static FileMode getEf(StructureIndex structureIndex) {
        return get(Type.EF, structureIndex);
    }

    /**
     * Scans all four constants for the matching pair, so SIGNATURE with GEN_1 gives SIGNATURE_G1.
     * Every Type and StructureIndex pair has a mode, so only a null argument falls through to the
     * exception.
     */
    public static FileMode get(Type type, StructureIndex structureIndex) {
        for (FileMode fileMode : FileMode.values()) {
            if (fileMode.getType().equals(type) && fileMode.getGeneration().equals(structureIndex)) {
                return fileMode;
            }
        }
        throw new IllegalArgumentException(String.format("There is no file mode for %s %s", type, structureIndex));
    }

    /**
     * Only codes 0 to 3 match; any other byte, such as 4 or -1, throws IllegalArgumentException.
     */
    public static FileMode getByValue(byte value) {
        for (FileMode mode : FileMode.values()) {
            if (mode.value == value) {
                return mode;
            }
        }
        throw new IllegalArgumentException("There is no file mode for value:" + value);
    }

    FileMode(byte value, Type type, StructureIndex generation) {
        this.value = value;
        this.type = type;
        this.generation = generation;
    }

    public byte getValue() {
        return value;
    }

    public Type getType() {
        return type;
    }

    public StructureIndex getGeneration() {
        return generation;
    }
}
