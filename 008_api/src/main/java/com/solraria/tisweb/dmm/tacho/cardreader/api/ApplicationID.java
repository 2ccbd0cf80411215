/*
 * Supplies the raw application identifier bytes that ApduFacade.select uses to select a card
 * application.
 */
package com.solraria.tisweb.dmm.tacho.cardreader.api;

@SuppressWarnings({"WeakerAccess", "unused"})
public interface ApplicationID {
    byte[] getApplicationIdData();
}
