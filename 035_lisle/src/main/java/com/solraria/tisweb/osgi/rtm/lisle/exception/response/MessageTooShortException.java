/*
 * Status exception tied to ERROR_MESSAGE_TOO_SHORT (0x1a); each instance carries the same fixed
 * message and returns that constant.
 */
package com.solraria.tisweb.osgi.rtm.lisle.exception.response;

import com.solraria.tisweb.osgi.rtm.lisle.instruction.AnswerInstruction;

public class MessageTooShortException extends LisleResponseStatusException {

    private static final String MESSAGE = "Message is too short.";

    public MessageTooShortException() {
        super(MESSAGE);
    }

    @Override
    AnswerInstruction getAnswerInstruction() {
        return AnswerInstruction.ERROR_MESSAGE_TOO_SHORT;
    }
}
