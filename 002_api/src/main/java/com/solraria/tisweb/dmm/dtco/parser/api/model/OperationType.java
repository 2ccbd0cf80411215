/*
 * Decodes an operation type number into one of four constants, folding every number from 4 upward
 * into RFU, and also resolves constants by name.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
public enum OperationType implements Serializable {

    RFU(0, "RFU"),
    LOAD_OPERATION(1, "Load operation"),
    UNLOAD_OPERATION(2, "Unload operation"),
    SIMULTANEOUS_LOAD_UNLOAD_OPERATION(3, "Simultaneous load/unload operation");

    /**
     * First number with no dedicated constant; getByValue maps it and everything above to RFU,
     * which itself carries 0.
     */
    public static final int RFU_RANGE_START = 4;

    @Getter
    private int value;

    @Getter
    private String description;

    /**
     * Example: 2 gives UNLOAD_OPERATION, 9 gives RFU through the range check, and a negative
     * number matches nothing and throws IllegalArgumentException.
     */
    public static OperationType getByValue(final int value) {
        if (value >= RFU_RANGE_START) {
            return RFU;
        }
        for (OperationType element : OperationType.values()) {
            if (element.getValue() == value) {
                return element;
            }
        }
        throw new IllegalArgumentException("There is no OperationType for value: " + value);
    }

    public static OperationType getByName(final String value) {
        for (OperationType element : OperationType.values()) {
            if (element.name().equalsIgnoreCase(value)) {
                return element;
            }
        }
        throw new IllegalArgumentException("There is no OperationType for name: " + value);
    }
}
