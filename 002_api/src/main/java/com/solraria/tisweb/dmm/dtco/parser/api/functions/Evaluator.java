package com.solraria.tisweb.dmm.dtco.parser.api.functions;

import java.util.function.Supplier;

/**
 * Holds a function which provides some data.
 * Provides ability to inject some ${key} to the code which will be substituted with data.
 * Implementation should replace the key in code with the data from context.
 *
 * @param <T> type of data which has to be obtained
 */
public interface Evaluator<T> extends Supplier<T>, ContextUser {

    /**
     * Set new value for ${key} if the key is there.
     *
     * @param valueReferenceKey representing value reference
     */
    void setValueReference(String valueReferenceKey);
}
