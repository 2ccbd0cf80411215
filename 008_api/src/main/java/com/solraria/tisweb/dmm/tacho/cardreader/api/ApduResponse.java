/*
 * Exposes a card reply as a success flag, its full bytes, its data part and its status code,
 * either as bytes or as text.
 */
package com.solraria.tisweb.dmm.tacho.cardreader.api;

public interface ApduResponse {
    boolean isPositive();

    byte[] getBytes();

    byte[] getData();

    byte[] getResponseCodeBytes();

    String getResponseCode();

    boolean containsData();
}
