/*
 * Status exception tied to ERROR_MESSAGE_TOO_LONG (0x1b); each instance carries the same fixed
 * message and returns that constant.
 */
package com.solraria.tisweb.osgi.rtm.lisle.exception.response;

import com.solraria.tisweb.osgi.rtm.lisle.instruction.AnswerInstruction;

public class MessageTooLongException extends LisleResponseStatusException {

    private static final String MESSAGE = "Message is too long.";

    public MessageTooLongException() {
        super(MESSAGE);
    }

    @Override
    AnswerInstruction getAnswerInstruction() {
        return AnswerInstruction.ERROR_MESSAGE_TOO_LONG;
    }
}
