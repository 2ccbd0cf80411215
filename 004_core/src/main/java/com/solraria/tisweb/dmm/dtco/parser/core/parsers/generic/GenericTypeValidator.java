package com.solraria.tisweb.dmm.dtco.parser.core.parsers.generic;

import com.solraria.tisweb.dmm.dtco.parser.core.RuntimeDataParsingException;

/**
 * Verifies whether the generic type definition
 * within a field of the java model is correct or not.
 */
public interface GenericTypeValidator {

    /**
     * Verifies whether the expected field is correctly defined in the java model
     * @param expectedResult Field containing a generic type definition
     * @param fieldName java model field name
     * @param actual Data found in the DTCO binary file
     * @throws RuntimeDataParsingException when the field is wrong defined
     */
    void verify( Object expectedResult, String fieldName, Object actual )
        throws RuntimeDataParsingException;
}
