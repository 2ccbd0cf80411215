package com.solraria.tisweb.dmm.dtco.parser.template.api;

import java.util.List;

/**
 * Implemented by templates that can be matched by one or more identifiers.
 */
public interface IdentifiedFile {
	/** Lists all identifiers for the file */
	public List<String> getIdentifiers();
}
