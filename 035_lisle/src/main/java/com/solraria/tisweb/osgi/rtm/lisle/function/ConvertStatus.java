/*
 * Turns a status byte array into a map from 1-based reader address to the AnswerInstruction
 * decoded from that byte.
 */
package com.solraria.tisweb.osgi.rtm.lisle.function;

import com.solraria.tisweb.osgi.rtm.lisle.api.MessageService;
import com.solraria.tisweb.osgi.rtm.lisle.instruction.AnswerInstruction;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class ConvertStatus implements Function<byte[], Map<Integer, AnswerInstruction>> {

    private final MessageService messageService;

    @Override
    public Map<Integer, AnswerInstruction> apply(byte[] bytes) {
        Map<Integer, AnswerInstruction> readers = new HashMap<>();
        // The address follows the array position and advances even for skipped bytes, so three
        // bytes with the middle one skipped give keys 1 and 3.
        int address = 1;
        for (byte b : bytes) {
            // A byte is kept only when messageService.answerIsNotPresent returns true for it
            // against NO_CARD_READER_AT_THIS_ADDRESS; an empty array gives an empty map.
            if (messageService.answerIsNotPresent(b, AnswerInstruction.NO_CARD_READER_AT_THIS_ADDRESS)) {
                byte value = messageService.parseInstruction(b);
                // A parsed value matching no constant maps to ERROR_STATE.
                readers.put(address, AnswerInstruction.getValue(value));
            }
            address++;
        }
        return readers;
    }

    public ConvertStatus(MessageService messageService) {
        this.messageService = messageService;
    }
}
