/*
 * Status exception pairing a fixed timeout message with
 * AnswerInstruction.ERROR_CARD_COMMUNICATION_TIMEOUT (0x1d), returned by the package-private
 * getAnswerInstruction.
 */
package com.solraria.tisweb.osgi.rtm.lisle.exception.response;

import com.solraria.tisweb.osgi.rtm.lisle.instruction.AnswerInstruction;

public class CardCommunicationTimeoutException extends LisleResponseStatusException {

    private static final String MESSAGE = "Card communication has timed out.";

    public CardCommunicationTimeoutException() {
        super(MESSAGE);
    }

    @Override
    AnswerInstruction getAnswerInstruction() {
        return AnswerInstruction.ERROR_CARD_COMMUNICATION_TIMEOUT;
    }
}
