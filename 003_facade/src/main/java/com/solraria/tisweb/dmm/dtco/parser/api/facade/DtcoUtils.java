package com.solraria.tisweb.dmm.dtco.parser.api.facade;

import lombok.experimental.UtilityClass;

@UtilityClass
public class DtcoUtils {

    /**
     * Dummy values are some values of VU and Driver Card, that are masked with question marks.
     * Examples: ... VIN of VU, VRN, some identification numbers.
     * This method checks, if given input is dummy value or not.
     *
     * @param value to check.
     * @return true, if given input value is not a dummy value.
     */
    public static boolean isNotADummyValue(final String value) {
        // An empty string also counts as a dummy value, because allMatch on no characters is true;
        // a null value throws.
        return !value.chars().allMatch(DtcoUtils::isWildcard);
    }

    private static boolean isWildcard(final int character) {
        return character == '?';
    }

}
