/*
 * Status exception tied to ERROR_WRONG_CHECKSUM (0x1c); each instance carries the same fixed
 * message and returns that constant.
 */
package com.solraria.tisweb.osgi.rtm.lisle.exception.response;

import com.solraria.tisweb.osgi.rtm.lisle.instruction.AnswerInstruction;

public class WrongChecksumException extends LisleResponseStatusException {

    private static final String MESSAGE = "Wrong cheksum in message.";

    public WrongChecksumException() {
        super(MESSAGE);
    }

    @Override
    AnswerInstruction getAnswerInstruction() {
        return AnswerInstruction.ERROR_WRONG_CHECKSUM;
    }
}
