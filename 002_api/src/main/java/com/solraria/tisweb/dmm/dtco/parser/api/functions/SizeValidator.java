package com.solraria.tisweb.dmm.dtco.parser.api.functions;

/**
 * Holds a function which validates some data based on data size.
 * Provides ability to inject some ${key} to the code which will be substituted with data.
 * Implementation should replace the key in code with the data from context.
 */
public interface SizeValidator extends ContextUser {

    /**
     * Validate size of the data
     *
     * @param size to validate
     * @throws ValidationException if the validation fails
     */
    void validate(int size) throws ValidationException;
}
