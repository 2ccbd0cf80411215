/*
 * Status exception for ERROR_STATE (0xff), the constant that AnswerInstruction.getValue also
 * returns for any byte that matches no other answer.
 */
package com.solraria.tisweb.osgi.rtm.lisle.exception.response;

import com.solraria.tisweb.osgi.rtm.lisle.instruction.AnswerInstruction;

public class ErrorStateException extends LisleResponseStatusException {

    private static final String MESSAGE = "Encountered undocumented invalid state.";

    public ErrorStateException() {
        super(MESSAGE);
    }


    @Override
    AnswerInstruction getAnswerInstruction() {
        return AnswerInstruction.ERROR_STATE;
    }
}
