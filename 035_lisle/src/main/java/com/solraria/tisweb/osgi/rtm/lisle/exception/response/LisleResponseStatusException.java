/*
 * Abstract base that ties every response-status exception to one AnswerInstruction constant.
 */
package com.solraria.tisweb.osgi.rtm.lisle.exception.response;

import com.solraria.tisweb.osgi.rtm.lisle.exception.LisleReadException;
import com.solraria.tisweb.osgi.rtm.lisle.instruction.AnswerInstruction;

public abstract class LisleResponseStatusException extends LisleReadException {

    protected LisleResponseStatusException(String message) {
        super(message);
    }

    /**
     * Package-private, so only classes in this package can read the mapping.
     */
    abstract AnswerInstruction getAnswerInstruction();
}
