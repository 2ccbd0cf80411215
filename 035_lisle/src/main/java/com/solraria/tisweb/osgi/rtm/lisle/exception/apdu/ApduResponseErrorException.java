/*
 * Exception whose message is formatted from an ApduInstruction's SW1 and SW2 hex strings and its
 * enum constant name.
 */
package com.solraria.tisweb.osgi.rtm.lisle.exception.apdu;

import com.solraria.tisweb.osgi.rtm.lisle.exception.ApduResponseException;
import com.solraria.tisweb.osgi.rtm.lisle.instruction.ApduInstruction;

public class ApduResponseErrorException extends ApduResponseException {

	private static final String MESSAGE = "Card return error answer: SW1-%s SW2-%s - %s";

	public ApduResponseErrorException(ApduInstruction apduInstruction) {
		// The hex strings have no prefix or leading zeros, so SW1 0x6A with SW2 0x80 appears as
		// "SW1-6a SW2-80".
		super(String.format(MESSAGE, apduInstruction.getHexValueSW1(), apduInstruction.getHexValueSW2(),
				apduInstruction.toString()));
	}

}
