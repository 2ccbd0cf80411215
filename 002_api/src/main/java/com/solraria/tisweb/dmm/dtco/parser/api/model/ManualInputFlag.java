/*
 * Maps the numeric manual-input flag to an enum constant carrying a readable description.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum ManualInputFlag {
    NO_ENTRY(0, "No Entry"),
   MANUAL_ENTRIES(1, "Manual Entries");

    private int value;

    private String description;

    /**
     * Linear search over the constants; for example 1 yields MANUAL_ENTRIES, and any value other
     * than 0 or 1 throws IllegalArgumentException.
     */
    public static ManualInputFlag getByValue(int value) {
        for (ManualInputFlag manualInputFlag : values()) {
            if (manualInputFlag.value == value) {
                return manualInputFlag;
            }
        }
        throw new IllegalArgumentException("No ManualInputFlag for value " + value);
    }

}
