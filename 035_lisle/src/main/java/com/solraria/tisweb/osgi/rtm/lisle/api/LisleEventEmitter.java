/*
 * Publishes card events for a position: a new insert, a removal, and a diode state change given as
 * a LisleEventDiodeType.
 */
package com.solraria.tisweb.osgi.rtm.lisle.api;

import com.solraria.tisweb.osgi.rtm.lisle.enums.LisleEventDiodeType;
import com.solraria.tisweb.osgi.rtm.lisle.model.CardPosition;

public interface LisleEventEmitter {

    void emitNewCardInsert(CardPosition cardPosition);

    void emitCardRemove(CardPosition cardPosition);

    void emitDiodeOnOff(CardPosition cardPosition, LisleEventDiodeType diodeType);
}
