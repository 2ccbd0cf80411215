/*
 * Status exception that carries a fixed message and maps, through the package-private
 * getAnswerInstruction, to ERROR_INSTRUCTION_NOT_SUPPORTED (0x18).
 */
package com.solraria.tisweb.osgi.rtm.lisle.exception.response;

import com.solraria.tisweb.osgi.rtm.lisle.instruction.AnswerInstruction;

public class InstructionNotSupportedException extends LisleResponseStatusException {

    private static final String MESSAGE = "Instruction is not supported.";

    public InstructionNotSupportedException() {
        super(MESSAGE);
    }

    @Override
    AnswerInstruction getAnswerInstruction() {
        return AnswerInstruction.ERROR_INSTRUCTION_NOT_SUPPORTED;
    }
}
