/*
 * Immutable holder for an RFID tag id string, as returned by RfidService.
 */
package com.solraria.tisweb.dmm.tacho.cardreader.api.rfid;

public class RfidIdentifier {
    private final String id;

    public RfidIdentifier(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
