/*
 * Holds a two-byte file identifier, MSB then LSB, built from four hex digits, two bytes or a
 * two-element array; getBytes and isEqual work in that same MSB-first order.
 */
package com.solraria.tisweb.dmm.tacho.cardreader.core.xml;

import com.solraria.tisweb.dmm.tacho.cardreader.api.FileIdentifier;

import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode
public class FileIdentifierImpl implements FileIdentifier {

	private static final int FILE_IDENTIFIER_STRING_LENGTH = 4;
	private static final int FILE_IDENTIFIER_ARRAY_LENGTH = 2;

	private byte fileIdentifierMSB;
	private byte fileIdentifierLSB;

	/**
	 * Constructor
	 * @param identifier the file identifier as four hexadecimal digits
	 */
	public FileIdentifierImpl(final String identifier) {
		if (identifier.length() != FILE_IDENTIFIER_STRING_LENGTH) {
			throw new IllegalArgumentException("File identifier has illegal length");
		}
		// Each pair of hex digits becomes one byte, e.g. "C108" gives MSB 0xC1 and LSB 0x08;
		// values above 127 wrap to negative bytes, and non-hex text throws NumberFormatException.
		fileIdentifierMSB = (byte)Integer.parseInt(identifier.substring(0, 2), 16);
		fileIdentifierLSB = (byte)Integer.parseInt(identifier.substring(2, 4), 16);
	}

	/**
	 * Constructor
	 * @param msb the most significant byte
	 * @param lsb the least significant byte
	 */
	public FileIdentifierImpl(final byte msb, final byte lsb) {
		fileIdentifierMSB = msb;
		fileIdentifierLSB = lsb;
	}

	public static FileIdentifierImpl of(final byte[] fileID) {
		if (fileID.length != FILE_IDENTIFIER_ARRAY_LENGTH) {
			throw new IllegalArgumentException("File identifier has illegal length");
		}
		return new FileIdentifierImpl(fileID[0], fileID[1]);
	}

	public byte[] getBytes() {
		// Built fresh on each call, so changing it leaves this identifier unchanged.
		return new byte[] {fileIdentifierMSB, fileIdentifierLSB};
	}

	public boolean isEqual(byte[] fileID) {
		// Null or wrong-length input yields false here, whereas of throws.
		if (fileID == null || fileID.length != FILE_IDENTIFIER_ARRAY_LENGTH) {
			return false;
		}
		return fileIdentifierMSB == fileID[0] && fileIdentifierLSB == fileID[1];
	}
}
