/*
 * Common base for card files: a display name plus the identifier used to address the file.
 */
package com.solraria.tisweb.dmm.tacho.cardreader.api;

public interface CardFile {
    String getName();

    FileIdentifier getIdentifier();
}
