/*
 * Maps alphabetic nation strings to enum constants and back. Each constant holds one string, read
 * through the Lombok-generated getValue, and getByValue turns a string into its constant.
 * NationCode.getNationAlpha relies on this table when converting a code to its alphabetic form.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
public enum NationAlpha {
    
    /**
     * The empty string marks missing information; NationCode's no-information string differs, so
     * NationCode.getNationAlpha substitutes the empty string before looking it up here.
     */
    NO_INFORMATION_PROVIDED(""),
    AUSTRIA("A"),
    ALBANIA("AL"),
    ANDORRA("AND"),
    ARMENIA("ARM"),
    AZERBAIJAN("AZ"),
    BELGIUM("B"),
    BULGARIA("BG"),
    BOSNIA_AND_HERZEGOVINA("BIH"),
    BELARUS("BY"),
    SWITZERLAND("CH"),
    CYPRUS("CY"),
    CZECH_REPUBLIC("CZ"),
    GERMANY("D"),
    DENMARK("DK"),
    SPAIN("E"),
    ESTONIA("EST"),
    FRANCE("F"),
    FINLAND("FIN"),
    LIECHTENSTEIN("FL"),
    FAROE_ISLANDS("FO"),
    UNITED_KINGDOM("UK"),
    GEORGIA("GE"),
    GREECE("GR"),
    HUNGARY("H"),
    CROATIA("HR"),
    ITALY("I"),
    IRELAND("IRL"),
    ICELAND("IS"),
    ISRAEL("IL"),
    KAZAKHSTAN("KZ"),
    KYRGYZ_REPUBLIC("KG"),
    LUXEMBOURG("L"),
    LITHUANIA("LT"),
    LATVIA("LV"),
    MALTA("M"),
    MONACO("MC"),
    REPUBLIC_OF_MOLDOVA("MD"),
    MACEDONIA("MK"),
    NORWAY("N"),
    NETHERLANDS("NL"),
    PORTUGAL("P"),
    POLAND("PL"),
    ROMANIA("RO"),
    SAN_MARINO("RSM"),
    RUSSIAN_FEDERATION("RUS"),
    SWEDEN("S"),
    SLOVAKIA("SK"),
    SLOVENIA("SLO"),
    TURKMENISTAN("TM"),
    TURKEY("TR"),
    UKRAINE("UA"),
    VATICAN_CITY("V"),
    YUGOSLAVIA("YU"),
    MONTENEGRO("MNE"),
    SERBIA("SRB"),
    UZBEKISTAN("UZ"),
    TAJIKISTAN("TJ"),
    EUROPEAN_COMMUNITY("EC"),
    REST_OF_EUROPE("EUR"),
    REST_OF_THE_WORLD("WLD"),
    /**
     * UTOPIA and ARCADIA have no NationCode counterpart, so NationCode.getByNationAlpha falls back
     * to NO_INFORMATION_PROVIDED for them.
     */
    UTOPIA("UTO"),
    ARCADIA("ARC");

    @Getter
    private String value;

    /**
     * Linear, case-insensitive scan with no trimming: "uk" gives UNITED_KINGDOM, while " UK", null
     * or an unknown string throws UnsupportedOperationException.
     */
    public static NationAlpha getByValue( final String value) {
        for (NationAlpha element : NationAlpha.values()) {
            if (element.getValue().equalsIgnoreCase(value)) {
                return element;
            }
        }
        throw new UnsupportedOperationException("There is no nation alpha for value: " + value);
    }
}
