/*
 * Checked exception carrying a message and cause for an invalid file id.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.file;

public class InvalidFileIdException extends Exception {
	public InvalidFileIdException(String message, Throwable cause) {
		super(message, cause);
	}
}
