/*
 * Maps numeric code pages to Java charsets, looked up either by code page or by charset name. Any
 * input that matches no constant falls back to ASCII, which uses the project's DTCO_ASCII charset
 * instead of a JDK one. Each fallback is logged at debug level, so lookups never return null.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import com.solraria.tisweb.dmm.dtco.parser.api.charset.DTCO_ASCII;

import java.io.Serializable;
import java.nio.charset.Charset;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public enum CharactersSet {
    /**
     * Charset.forName runs during enum initialisation, so a JVM lacking any of these charsets
     * fails to load the whole enum.
     */
    ISO8859_1(1, Charset.forName("ISO8859_1")),
    ISO8859_2(2, Charset.forName("ISO8859_2")),
    ISO8859_3(3, Charset.forName("ISO8859_3")),
    ISO8859_5(5, Charset.forName("ISO8859_5")),
    ISO8859_7(7, Charset.forName("ISO8859_7")),
    ISO8859_9(9, Charset.forName("ISO8859_9")),
    ISO8859_13(13, Charset.forName("ISO8859_13")),
    ISO8859_15(15, Charset.forName("ISO8859_15")),

    KOI8_R(80, Charset.forName("KOI8_R")),
    KOI8_U(85, Charset.forName("KOI8_U")),

    ASCII(255, Constants.DEFAULT_CHARSET);



    @Getter
    private int codePage;

    @Getter
    private Charset charset;

    CharactersSet(int codePage, Charset charset) {
        this.codePage = codePage;
        this.charset = charset;
    }


    /**
     * Kept in a nested class because enum constant arguments are evaluated before any static field
     * of the enum itself could be initialised.
     */
    public static class Constants implements Serializable {
        public static final Charset DEFAULT_CHARSET = new DTCO_ASCII();
    }

    /**
     * Linear scan of the constants. A code page such as 4 matches nothing and yields ASCII.
     */
    public static CharactersSet getByValue(int value) {

        for (CharactersSet charactersSet : CharactersSet.values()) {
            if (charactersSet.codePage == value) {
                return charactersSet;
            }
        }
        log.debug("Characters not found for code page: "+value);
        return CharactersSet.ASCII;
    }

    /**
     * Compares against each charset's reported canonical name, ignoring case, not against the
     * constant names.
     */
    public static CharactersSet getByName(String name) {
        for (CharactersSet charactersSet : CharactersSet.values()) {
            if (charactersSet.getCharset().name().equalsIgnoreCase(name)) {
                return charactersSet;
            }
        }
        log.debug("Characters not found for name: "+name);
        return CharactersSet.ASCII;
    }

}
