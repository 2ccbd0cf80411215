/*
 * Read-only contract for parsed template elements; getElements defaults to an empty list, which
 * elements holding children override.
 */
package com.solraria.tisweb.dmm.dtco.parser.template.api;

import java.util.Collections;
import java.util.List;

public interface Element {
	String getName();

	boolean isInContext();

	boolean isProperty();

	String getValidatorReference();

	String getType();

	String getContextKey();

	default List<Element> getElements() {
		return Collections.emptyList();
	}

	String getSizeValidatorReference();
}
