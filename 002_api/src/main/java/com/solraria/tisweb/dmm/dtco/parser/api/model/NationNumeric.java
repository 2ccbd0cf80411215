/*
 * Lists the numeric nation codes, 0 to 57 plus 253 to 255, as enum constants. getByValue resolves
 * a number leniently while getByName resolves a constant name strictly, and
 * NationCode.getNationNumeric goes through getByValue to convert a code to this type.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import lombok.Getter;

public enum NationNumeric {
    
    /**
     * Value 0 also serves as the result for any number that matches no constant.
     */
    NO_INFORMATION_PROVIDED ( 0 ),
    AUSTRIA ( 1 ),
    ALBANIA (2),
    ANDORRA (3),
    ARMENIA (4),
    AZERBAIJAN (5),
    BELGIUM (6),
    BULGARIA (7),
    BOSNIA_AND_HERZEGOVINA (8),
    BELARUS (9),
    SWITZERLAND (10),
    CYPRUS (11),
    CZECH_REPUBLIC (12),
    GERMANY (13),
    DENMARK (14),
    SPAIN (15),
    ESTONIA (16),
    FRANCE (17),
    FINLAND (18),
    LIECHTENSTEIN (19),
    FAROE_ISLANDS (20),
    UNITED_KINGDOM (21),
    GEORGIA (22),
    GREECE (23),
    HUNGARY (24),
    CROATIA (25),
    ITALY (26),
    IRELAND (27),
    ICELAND (28),
    KAZAKHSTAN (29),
    LUXEMBOURG (30),
    LITHUANIA (31),
    LATVIA (32),
    MALTA (33),
    MONACO (34),
    REPUBLIC_OF_MOLDOVA (35),
    MACEDONIA (36),
    NORWAY (37),
    NETHERLANDS (38),
    PORTUGAL (39),
    POLAND (40),
    ROMANIA (41),
    SAN_MARINO (42),
    RUSSIAN_FEDERATION (43),
    SWEDEN (44),
    SLOVAKIA (45),
    SLOVENIA (46),
    TURKMENISTAN (47),
    TURKEY (48),
    UKRAINE (49),
    VATICAN_CITY (50),
    YUGOSLAVIA (51),
    MONTENEGRO (52),
    SERBIA (53),
    UZBEKISTAN (54),
    TAJIKISTAN (55),
    KYRGYZ_REPUBLIC (56),
    ISRAEL (57),
    EUROPEAN_COMMUNITY (253),
    REST_OF_EUROPE (254),
    REST_OF_THE_WORLD (255);

    @Getter
    private int value;
    
    NationNumeric(final int value) {
        this.value = value;
    }
    
    /**
     * Linear scan on the number; any value without a constant, such as 100 or -1, returns
     * NO_INFORMATION_PROVIDED rather than failing.
     */
    public static NationNumeric getByValue(final int value) {
        for (NationNumeric element : NationNumeric.values()) {
            if (element.getValue() == value) {
                return element;
            }
        }
        return NO_INFORMATION_PROVIDED;
    }
    
    /**
     * Matches the constant name, not the number, ignoring case, so "germany" gives GERMANY; an
     * unknown name or null throws IllegalArgumentException.
     */
    public static NationNumeric getByName(final String value) {
        for (NationNumeric element : NationNumeric.values()) {
            if (element.name().equalsIgnoreCase(value)) {
                return element;
            }
        }
        throw new IllegalArgumentException("There is no NationNumeric for name: " + value);
    }
}
