/*
 * Exception with one fixed message that, unlike its sibling APDU exceptions, takes no instruction
 * and reports no status words.
 */
package com.solraria.tisweb.osgi.rtm.lisle.exception.apdu;

import com.solraria.tisweb.osgi.rtm.lisle.exception.ApduResponseException;

public class NoApduResponseBytesException extends ApduResponseException {

	private static final String MESSAGE = "Apdu response bytes are not available.";

	public NoApduResponseBytesException() {
		super(MESSAGE);
	}

}
