/*
 * Lists the card application generations with their numeric codes and descriptions. The two lookup
 * methods resolve a constant from a code or from a name, and throw IllegalArgumentException when
 * nothing matches.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum Generation implements Serializable {

    RFU(0, "RFU"),
    GEN_1(1, "Generation 1 applications"),
    GEN_2(2, "Generation 2 applications"),
    ;

    private int value;
    private String description;

    public static Generation getByValue(int value) {
        // Any code above 2 maps to RFU instead of failing, so 5 gives RFU. A negative code such as
        // -1 matches no constant in the loop and throws.
        if (value > 2) {
            return RFU;
        }
        for (Generation element : values()) {
            if (element.getValue() == value) {
                return element;
            }
        }
        throw new IllegalArgumentException("There is no Generation for value: " + value);
    }

    public static Generation getByName(String value) {
        // Names match case-insensitively, so "gen_2" gives GEN_2. A null name matches nothing and
        // throws.
        for (Generation element : values()) {
            if (element.name().equalsIgnoreCase(value)) {
                return element;
            }
        }
        throw new IllegalArgumentException("There is no Generation for name: " + value);
    }
}
