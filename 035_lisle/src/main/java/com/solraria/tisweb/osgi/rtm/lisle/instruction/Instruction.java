/*
 * Command bytes sent to the reader, each built from a ShortInstruction, from a ShortInstruction
 * ORed with a DiodeInstruction, or from a raw int.
 */
package com.solraria.tisweb.osgi.rtm.lisle.instruction;

public enum Instruction {

	GET_STATUS_OF_SINGLE_CARD(ShortInstruction.STATUS_REQUEST),
	RESET_CARD(ShortInstruction.RESET_CARD),
	SEND_ATTACHED_DATA_TO_DEVICE(ShortInstruction.PASS_DATA),
	RFU(ShortInstruction.RFU),
	GET_STATUS_OF_ALL_CARDS(ShortInstruction.GLOBAL_READER_STATES),
	GET_LED_STATUS(ShortInstruction.LED_STATUS_REQUEST),
	SET_LED_GREEN_OFF_RED_OFF(ShortInstruction.LED_CONTROL, DiodeInstruction.GREEN_OFF_RED_OFF),
	SET_LED_GREEN_ON(ShortInstruction.LED_CONTROL, DiodeInstruction.GREEN_ON),
	SET_LED_GREEN_FLASHING(ShortInstruction.LED_CONTROL, DiodeInstruction.GREEN_FLASHING),
	SET_LED_GREEN_RAPID_FLASH(ShortInstruction.LED_CONTROL, DiodeInstruction.GREEN_RAPID_FLASH),
	SET_LED_RED_OFF_GREEN_OFF(ShortInstruction.LED_CONTROL, DiodeInstruction.RED_OFF_GREEN_OFF),
	SET_LED_RED_ON(ShortInstruction.LED_CONTROL, DiodeInstruction.RED_ON),
	SET_LED_RED_FLASHING(ShortInstruction.LED_CONTROL, DiodeInstruction.RED_FLASHING),
	GET_FIRMWARE_VERSION(ShortInstruction.FIRMWARE_VERSION_REQUEST),
	/**
	 * 0xE1 is FIRMWARE_VERSION_REQUEST (0xE0) with the lowest bit set, so it needs the raw-int
	 * constructor.
	 */
	GET_FIRMWARE_VERSION_OF_MASTER(0xE1);

	private final byte value;

	Instruction(ShortInstruction ins) {
		value = ins.getValue();
	}

	Instruction(ShortInstruction first, DiodeInstruction second) {
		// The ShortInstruction codes are multiples of 0x20 and the LED codes are below 0x10, so no
		// bits overlap: LED_CONTROL 0x80 | GREEN_ON 0x05 gives 0x85. Once stored as a byte, that
		// value is negative.
		value = (byte) (first.getValue() | second.getValue());
	}

	Instruction(int value) {
		this.value = (byte)value;
	}

	public byte getValue() {
		return value;
	}
}
