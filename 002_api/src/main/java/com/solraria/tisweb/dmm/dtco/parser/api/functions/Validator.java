package com.solraria.tisweb.dmm.dtco.parser.api.functions;

/**
 * Holds a function which validates some data.
 * Provides ability to inject some ${key} to the code which will be substituted with data.
 * Implementation should replace the key in code with the data from context.
 * @param <T> type of data to validate
 */
public interface Validator<T> extends ContextUser {

    /**
     * Validate some data
     * @param data to validate
     * @return data if validation was successful
     * @throws ValidationException if the validation fails
     */
    T validate(T data) throws ValidationException;
}
