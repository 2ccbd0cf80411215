/*
 * Maps numeric and textual region codes to constants, falling back to NO_INFORMATION_AVALIABLE
 * instead of failing when nothing matches.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public enum RegionNumeric {
    NO_INFORMATION_AVALIABLE(0X00),
    ANDALUCIA(0X01),
    ARAGON(0X02),
    ASTURIAS(0X03),
    CANTABRIA(0X04),
    CATALUNA(0X05),
    CASTILLALEON(0X06),
    CASTILLALAMANCHA(0X07),
    VALENCIA(0X08),
    EXTREMADURA(0X09),
    GALICIA(0X0A),
    BALEARES(0X0B),
    CANARIAS(0X0C),
    LARIOJA(0X0D),
    MADRID(0X0E),
    MURCIA(0X0F),
    NAVARRA(0X10),
    PAISVASCO(0X11),
    CEUTA(0X12),
    MELILLA(0X13);

    private int value;

    /**
     * Scans the constants linearly; an unknown code such as 0x14 returns NO_INFORMATION_AVALIABLE,
     * the same constant as code 0x00.
     */
    public static RegionNumeric getByValue(int value) {
        for (RegionNumeric regionNumeric : values()) {

            if (regionNumeric.value == value) {
                return regionNumeric;
            }
        }
        return RegionNumeric.NO_INFORMATION_AVALIABLE;
    }

    /**
     * Matches the constant name ignoring case, so "madrid" gives MADRID; a null or unmatched name
     * gives NO_INFORMATION_AVALIABLE.
     */
    public static RegionNumeric getByName(String nameValue) {
        for (RegionNumeric regionNumeric : values()) {
            if (regionNumeric.name().equalsIgnoreCase(nameValue)) {
                return regionNumeric;
            }
        }
        return RegionNumeric.NO_INFORMATION_AVALIABLE;
    }
}
