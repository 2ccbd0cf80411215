/*
 * Joins the numeric and alphabetic nation representations in one table, each constant carrying a
 * number, an alphabetic code and a display name. Static lookups resolve a constant from a number,
 * a NationNumeric, a raw string or a NationAlpha, and instance methods convert back to
 * NationNumeric and NationAlpha. Each lookup that finds nothing returns NO_INFORMATION_PROVIDED
 * instead of throwing, unlike NationAlpha.getByValue.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import lombok.Getter;

public enum NationCode {

    /**
     * Its code string NO_INFORMATION never appears in NationAlpha, which is why getNationAlpha
     * handles this constant separately.
     */
    NO_INFORMATION_PROVIDED(0, "NO_INFORMATION", "No information provided"),
    AUSTRIA(1, "A", "Austria"),
    ALBANIA(2, "AL", "Albania"),
    ANDORRA(3, "AND", "Andorra"),
    ARMENIA(4, "ARM", "Armenia"),
    AZERBAIJAN(5, "AZ", "Azerbaijan"),
    BELGIUM(6, "B", "Belgium"),
    BULGARIA(7, "BG", "Bulgaria"),
    BOSNIA_AND_HERZEGOVINA(8, "BIH", "Bosnia and Herzegovina"),
    BELARUS(9, "BY", "Belarus"),
    SWITZERLAND(10, "CH", "Switzerland"),
    CYPRUS(11, "CY", "Cyprus"),
    CZECH_REPUBLIC(12, "CZ", "Czech Republic"),
    GERMANY(13, "D", "Germany"),
    DENMARK(14, "DK", "Denmark"),
    SPAIN(15, "E", "Spain"),
    ESTONIA(16, "EST", "Estonia"),
    FRANCE(17, "F", "France"),
    FINLAND(18, "FIN", "Finland"),
    LIECHTENSTEIN(19, "FL", "Liechtenstein"),
    FAROE_ISLANDS(20, "FO", "Faroe Islands"),
    UNITED_KINGDOM(21, "UK", "United Kingdom"),
    GEORGIA(22, "GE", "Georgia"),
    GREECE(23, "GR", "Greece"),
    HUNGARY(24, "H", "Hungary"),
    CROATIA(25, "HR", "Croatia"),
    ITALY(26, "I", "Italy"),
    IRELAND(27, "IRL", "Ireland"),
    ICELAND(28, "IS", "Iceland"),
    KAZAKHSTAN(29, "KZ", "Kazakhstan"),
    LUXEMBOURG(30, "L", "Luxembourg"),
    LITHUANIA(31, "LT", "Lithuania"),
    LATVIA(32, "LV", "Latvia"),
    MALTA(33, "M", "Malta"),
    MONACO(34, "MC", "Monaco"),
    REPUBLIC_OF_MOLDOVA(35, "MD", "Republic of Moldova"),
    MACEDONIA(36, "MK", "Macedonia"),
    NORWAY(37, "N", "Norway"),
    NETHERLANDS(38, "NL", "Netherlands"),
    PORTUGAL(39, "P", "Portugal"),
    POLAND(40, "PL", "Poland"),
    ROMANIA(41, "RO", "Romania"),
    SAN_MARINO(42, "RSM", "San Marino"),
    RUSSIAN_FEDERATION(43, "RUS", "Russian Federation"),
    SWEDEN(44, "S", "Sweden"),
    SLOVAKIA(45, "SK", "Slovakia"),
    SLOVENIA(46, "SLO", "Slovenia"),
    TURKMENISTAN(47, "TM", "Turkmenistan"),
    TURKEY(48, "TR", "Turkey"),
    UKRAINE(49, "UA", "Ukraine"),
    VATICAN_CITY(50, "V", "Vatican City"),
    YUGOSLAVIA(51, "YU", "Yugoslavia"),
    MONTENEGRO(52, "MNE", "Montenegro"),
    SERBIA(53, "SRB", "Serbia"),
    UZBEKISTAN(54, "UZ", "Uzbekistan"),
    TAJIKISTAN(55, "TJ", "Tajikistan"),
    KYRGYZ_REPUBLIC(56, "KG", "Kyrgyz Republic"),
    ISRAEL(57, "IL", "Israel"),
    /**
     * Numbers 58 to 252 have no constant, so a lookup of 100 resolves to NO_INFORMATION_PROVIDED.
     */
    EUROPEAN_COMMUNITY(253, "EC", "European Community"),
    REST_OF_EUROPE(254, "EUR", "Rest of europe"),
    REST_OF_THE_WORLD(255, "WLD", "Rest of the world");

    @Getter
    private int nationNumericValue;

    @Getter
    private String nationString;

    @Getter
    private String fullNationName;

    NationCode(final int value, final String nationString, final String fullNationName) {
        this.nationNumericValue = value;
        this.nationString = nationString;
        this.fullNationName = fullNationName;
    }
    
    /**
     * Compares against the stored number; these numbers line up one to one with NationNumeric, so
     * 13 yields GERMANY in both enums.
     */
    public static NationCode getByNationNumeric(final int value) {
        for (NationCode element : NationCode.values()) {
            if (element.nationNumericValue == value) {
                return element;
            }
        }
        return NO_INFORMATION_PROVIDED;
    }

    /**
     * Matches on the NationNumeric's number, not its name; a null argument throws
     * NullPointerException on the first comparison.
     */
    public static NationCode getByNationNumeric(final NationNumeric nationNumeric) {
        for (NationCode element : NationCode.values()) {
            if (element.nationNumericValue == nationNumeric.getValue()) {
                return element;
            }
        }
        return NO_INFORMATION_PROVIDED;
    }

    /**
     * Trims the input and compares ignoring case, so " d " gives GERMANY; an unmatched string,
     * including the empty string, gives NO_INFORMATION_PROVIDED, and null throws
     * NullPointerException.
     */
    public static NationCode getByNationAlpha(final String nationAlpha) {
        for (NationCode element : NationCode.values()) {
            if (nationAlpha.trim().equalsIgnoreCase(element.nationString)) {
                return element;
            }
        }
        return NO_INFORMATION_PROVIDED;
    }

    /**
     * Matches through the NationAlpha's string, so UTOPIA, ARCADIA and
     * NationAlpha.NO_INFORMATION_PROVIDED, whose empty string matches no code, all end at the
     * fallback.
     */
    public static NationCode getByNationAlpha(final NationAlpha nationAlpha) {
        for (NationCode element : NationCode.values()) {
            if (nationAlpha.getValue().trim().equalsIgnoreCase(element.nationString)) {
                return element;
            }
        }
        return NO_INFORMATION_PROVIDED;
    }

    /**
     * Resolves through the shared number; since both tables hold the same numbers, the fallback in
     * NationNumeric.getByValue is not reached from here.
     */
    public NationNumeric getNationNumeric() {
        return NationNumeric.getByValue(nationNumericValue);
    }

    /**
     * Every code string other than NO_INFORMATION exists in NationAlpha, so with the substitution
     * below this never reaches the exception in NationAlpha.getByValue.
     */
    public NationAlpha getNationAlpha() {

        // the "no information" entry maps to the empty nation alpha value
        final String nationAlpha = (NO_INFORMATION_PROVIDED.getNationString().equals(nationString)) ?
                "" : this.nationString;
        return NationAlpha.getByValue(nationAlpha);
    }
}
