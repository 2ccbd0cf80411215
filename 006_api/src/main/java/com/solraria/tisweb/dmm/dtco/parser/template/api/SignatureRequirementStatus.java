/*
 * Lists the signature requirement states and resolves one from text.
 */
package com.solraria.tisweb.dmm.dtco.parser.template.api;

import java.util.stream.Stream;

public enum SignatureRequirementStatus {
    REQUIRED,
    EMPTY,
    OPTIONAL;

    /**
     * Matches constant names case-insensitively, so "required" yields REQUIRED; null or unknown
     * text throws IllegalArgumentException.
     */
    public static SignatureRequirementStatus getByValueIgnoreCase(String value) {
        return Stream.of(values())
                .filter(status -> String.valueOf(status).equalsIgnoreCase(value))
                .findAny()
                .orElseThrow(() -> new IllegalArgumentException("No Signature requirement status with value: " + value));
    }
}
