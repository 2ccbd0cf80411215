/*
 * Enumerates position authentication statuses, each with a numeric value and a text description,
 * and maps raw numbers or names back to constants.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum PositionAuthenticationStatus implements Serializable {

    NOT_AUTHENTICATED(0,
                      "Not authenticated"),
    AUTHENTICATED(1,
                  "Authenticated"),

    RFU(2,
        "RFU");

    public static final int RFU_RANGE_START = 2;

    private int value;

    private String description;

    /**
     * Any value of 2 or more returns RFU before the loop, so 7 gives RFU; 0 and 1 match by value,
     * and negatives throw.
     */
    public static PositionAuthenticationStatus getByValue(final int value) {
        if (value >= RFU_RANGE_START) {
            return RFU;
        }
        for (final PositionAuthenticationStatus element : PositionAuthenticationStatus.values()) {
            if (element.getValue() == value) {
                return element;
            }
        }
        throw new IllegalArgumentException("There is no PositionAuthenticationStatus for value: " + value);
    }

    /**
     * Matches the constant name ignoring case, so "authenticated" gives AUTHENTICATED; unknown or
     * null names reach the throw.
     */
    public static PositionAuthenticationStatus getByName(final String value) {
        for (final PositionAuthenticationStatus element : PositionAuthenticationStatus.values()) {
            if (element.name().equalsIgnoreCase(value)) {
                return element;
            }
        }
        throw new IllegalArgumentException("There is no PositionAuthenticationStatus for name: " + value);
    }

}
