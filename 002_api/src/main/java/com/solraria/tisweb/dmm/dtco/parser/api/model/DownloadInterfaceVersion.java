/*
 * Maps four-digit octet string codes to constants with a readable description, and getByValue
 * finds the constant for a code.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public enum DownloadInterfaceVersion {

    GEN2_VEHICLE_UNIT("0100", "Generation 2 vehicle unit"),
    GEN2_V2_VEHICLE_UNIT("0101", "version 2 of Generation 2 vehicle unit"),
    NOT_USED("0000", "not used"),
    NOT_USED_V2_VEHICLE_UNIT("0001", "not used");

    private String octetStringValue;
    private String vehicleUnitVersion;

    /**
     * Linear scan over all constants with a case-insensitive match, so "0101" returns
     * GEN2_V2_VEHICLE_UNIT.
     */
    public static DownloadInterfaceVersion getByValue(String value) {
        for (DownloadInterfaceVersion element : values()) {
            if (element.getOctetStringValue().equalsIgnoreCase(value)) {
                return element;
            }
        }
        // An unknown value, or null (equalsIgnoreCase returns false for null), throws instead of
        // returning null, so callers must expect UnsupportedOperationException.
        throw new UnsupportedOperationException("There is no Download Interface Version for value: " + value);
    }
}
