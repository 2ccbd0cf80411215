package com.solraria.tisweb.dmm.dtco.parser.api.functions;

import java.util.function.Function;

/**
 * Holds a function which applies some logic to some data.
 * Provides ability to inject some ${key} to the code which will be substituted with data.
 * Implementation should replace the key in code with the data from context.
 *
 * @param <T> type of input data
 * @param <R> type of return value
 */
public interface FunctionEvaluator<T, R> extends Function<T, R>, ContextUser {
}
