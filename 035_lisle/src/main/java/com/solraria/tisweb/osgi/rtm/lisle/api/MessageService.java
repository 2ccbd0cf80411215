/*
 * Builds a Message from an address and instruction, optionally with a payload, or from a raw
 * packet. It serializes a Message to bytes, reports its size and splits a response buffer into
 * messages. Helpers convert an address byte to int, extract an instruction from a response byte
 * and test whether an expected answer is absent.
 */
package com.solraria.tisweb.osgi.rtm.lisle.api;

import com.solraria.tisweb.osgi.rtm.lisle.exception.LisleMessageFormatException;
import com.solraria.tisweb.osgi.rtm.lisle.exception.response.LisleResponseStatusException;
import com.solraria.tisweb.osgi.rtm.lisle.instruction.AnswerInstruction;
import com.solraria.tisweb.osgi.rtm.lisle.instruction.Instruction;
import com.solraria.tisweb.osgi.rtm.lisle.model.Message;

import java.util.List;

public interface MessageService {

    Message createMessage(int address, final Instruction instruction);

    Message createMessage(int address, final Instruction instruction, final byte[] payload);

    Message createMessage(byte[] packet) throws LisleMessageFormatException;

    byte[] toByteArray(Message msg);

    int getSize(Message msg);

    int toInt(byte address);

    boolean answerIsNotPresent(byte response, final AnswerInstruction answerInstruction);

    byte parseInstruction(byte response);

    List<Message> parseMessages(byte[] response) throws LisleResponseStatusException, LisleMessageFormatException;
}
