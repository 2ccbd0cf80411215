/*
 * Functional contract that turns a card position, an APDU response and an APDU instruction into
 * response bytes. It also supplies a default that ignores its inputs.
 */
package com.solraria.tisweb.osgi.rtm.lisle.api;

import com.solraria.tisweb.osgi.rtm.lisle.exception.ApduResponseException;
import com.solraria.tisweb.osgi.rtm.lisle.exception.LisleNotFoundException;
import com.solraria.tisweb.osgi.rtm.lisle.exception.LisleReadException;
import com.solraria.tisweb.osgi.rtm.lisle.exception.LisleWriteException;
import com.solraria.tisweb.osgi.rtm.lisle.instruction.ApduInstruction;
import com.solraria.tisweb.osgi.rtm.lisle.model.ApduResponse;
import com.solraria.tisweb.osgi.rtm.lisle.model.CardPosition;

@FunctionalInterface
public interface RespondAction {

    /**
     * Declared failures cover APDU response errors, a device not found, and write or read errors.
     */
    byte[] make(CardPosition card, ApduResponse apduResponse, ApduInstruction instruction) throws ApduResponseException, LisleNotFoundException, LisleWriteException, LisleReadException;

    static RespondAction getDefaultRespondAction() {
        // Default returns a new empty array on each call, so callers get no response bytes
        // whatever card or APDU is passed.
        return (card, apduResponse, instruction) -> new byte[0];
    }
}
