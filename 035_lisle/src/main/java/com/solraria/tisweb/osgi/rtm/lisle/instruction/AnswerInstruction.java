/*
 * Codes returned by the reader, each stored as one byte and looked up again from a received byte
 * by linear search.
 */
package com.solraria.tisweb.osgi.rtm.lisle.instruction;

import java.util.stream.Stream;

public enum AnswerInstruction {

	NO_CARD_READER_AT_THIS_ADDRESS(0x0),
	NO_CARD_IN_READER(0x1),
	CARD_IN_READER_IDLE(0x2),
	CARD_IN_READER_INITIALISATION_FAILED(0x3),
	CARD_IN_READER_BUSY_EXECUTING_INSTRUCTION(0x4),
	CARD_IN_READER_RESULT_DATA_ATTACHED(0x5),
	INSTRUCTION_ACCEPTED(0x6),
	ERROR_INSTRUCTION_NOT_SUPPORTED(0x18),
	ERROR_INVALID_MESSAGE(0x19),
	ERROR_MESSAGE_TOO_SHORT(0x1a),
	ERROR_MESSAGE_TOO_LONG(0x1b),
	ERROR_WRONG_CHECKSUM(0x1c),
	ERROR_CARD_COMMUNICATION_TIMEOUT(0x1d),
	ERROR_STATE(0xff);

	private final byte value;

	AnswerInstruction(int value) {
		// Casting 0xff to a byte stores -1, which the getValue(byte) comparison uses.
		this.value = (byte) value;
	}

	public byte getValue() {
		return value;
	}

	/**
	 * For example, a byte of 0x07 matches no constant, so the result is ERROR_STATE rather than
	 * null.
	 */
	public static AnswerInstruction getValue(byte value) {
		return Stream.of(AnswerInstruction.values())
				.filter(v -> v.getValue() == value)
				.findAny()
				.orElse(ERROR_STATE);
	}
}
