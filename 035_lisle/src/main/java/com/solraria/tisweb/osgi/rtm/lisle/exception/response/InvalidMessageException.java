/*
 * Status exception whose getAnswerInstruction returns ERROR_INVALID_MESSAGE (0x19), with a fixed
 * message set through the abstract parent.
 */
package com.solraria.tisweb.osgi.rtm.lisle.exception.response;

import com.solraria.tisweb.osgi.rtm.lisle.instruction.AnswerInstruction;

public class InvalidMessageException extends LisleResponseStatusException {

    private static final String MESSAGE = "Message is invalid.";

    public InvalidMessageException() {
        super(MESSAGE);
    }

    @Override
    AnswerInstruction getAnswerInstruction() {
        return AnswerInstruction.ERROR_INVALID_MESSAGE;
    }

}
