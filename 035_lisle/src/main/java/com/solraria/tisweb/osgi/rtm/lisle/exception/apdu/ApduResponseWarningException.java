/*
 * Exception for a warning status word, with its message formatted from an ApduInstruction's SW1
 * and SW2 hex strings and its name.
 */
package com.solraria.tisweb.osgi.rtm.lisle.exception.apdu;

import com.solraria.tisweb.osgi.rtm.lisle.exception.ApduResponseException;
import com.solraria.tisweb.osgi.rtm.lisle.instruction.ApduInstruction;

public class ApduResponseWarningException extends ApduResponseException {

	private static final String MESSAGE = "Card return warning answer: SW1-%s SW2-%s - %s";

	public ApduResponseWarningException(ApduInstruction apduInstruction) {
		// The SW2 value 0x00 is rendered as "0", not "00", because Integer.toHexString drops
		// leading zeros.
		super(String.format(MESSAGE, apduInstruction.getHexValueSW1(), apduInstruction.getHexValueSW2(),
				apduInstruction.toString()));
	}

}
