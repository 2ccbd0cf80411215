package com.solraria.tisweb.dmm.tacho.cardreader.core.xml;

import com.solraria.tisweb.dmm.tacho.cardreader.api.ElementaryFile;
import com.solraria.tisweb.dmm.tacho.cardreader.api.FileIdentifier;

import lombok.experimental.UtilityClass;

/**
 * Elementary files made in code (not from the structure XML): fixed length, not signed, no
 * dedicated file.
 */
@UtilityClass
public class ElementaryFileDto {

	/**
	 * Length, minLength and maxLength all equal length, and the generation is GEN_1.
	 */
	public static ElementaryFile create(String name, FileIdentifier identifier, int length) {
		return new ElementaryFileImpl(name, identifier, length);
	}
}
