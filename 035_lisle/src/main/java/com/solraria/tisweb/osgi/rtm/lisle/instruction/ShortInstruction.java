/*
 * Base command codes, each a multiple of 0x20, so only the top three bits of the byte are used.
 */
package com.solraria.tisweb.osgi.rtm.lisle.instruction;

public enum ShortInstruction {

	STATUS_REQUEST(0x00),
	RESET_CARD(0x20),
	PASS_DATA(0x40),
	RFU(0x60),
	LED_CONTROL(0x80),
	LED_STATUS_REQUEST(0xA0),
	GLOBAL_READER_STATES(0xC0),
	FIRMWARE_VERSION_REQUEST(0xE0);

	private final byte value;

	ShortInstruction(int value) {
		// Values of 0x80 and above become negative when cast to byte.
		this.value = (byte)value;
	}

	public byte getValue() {
		return value;
	}
}
