/*
 * Two-byte file identifier, available as separate most and least significant bytes or as an array;
 * isEqual compares it against raw bytes.
 */
package com.solraria.tisweb.dmm.tacho.cardreader.api;

@SuppressWarnings({"PMD.ClassNamingConventions", "unused", "PMD.ShortClassName"})
public interface FileIdentifier {
    byte getFileIdentifierMSB();

    byte getFileIdentifierLSB();

    byte[] getBytes();

    @SuppressWarnings("PMD.LinguisticNaming")
    boolean isEqual(byte[] fileId);
}
