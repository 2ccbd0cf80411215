/*
 * Exception for a security status word, with a message holding the instruction's SW1 and SW2 hex
 * strings followed by its constant name.
 */
package com.solraria.tisweb.osgi.rtm.lisle.exception.apdu;

import com.solraria.tisweb.osgi.rtm.lisle.exception.ApduResponseException;
import com.solraria.tisweb.osgi.rtm.lisle.instruction.ApduInstruction;

public class ApduResponseSecurityException extends ApduResponseException {

	private static final String MESSAGE = "Card return security error answer: SW1-%s SW2-%s - %s";

	public ApduResponseSecurityException(ApduInstruction apduInstruction) {
		// For example, SECURITY_CONDITION_NON_SATISFIED gives "SW1-69 SW2-82", and toString yields
		// that constant's name.
		super(String.format(MESSAGE, apduInstruction.getHexValueSW1(), apduInstruction.getHexValueSW2(),
				apduInstruction.toString()));
	}

}
