package com.solraria.tisweb.osgi.dmm.device.core.printer.exception;

/**
 * Thrown if an unexpected general printer error occurs.
 */
public class GeneralPrinterException extends Exception {

	/**
	 * Keeps the underlying failure as the cause so callers can inspect it.
	 */
	public GeneralPrinterException(String message, Throwable cause) {
		super(message, cause);
	}

}
