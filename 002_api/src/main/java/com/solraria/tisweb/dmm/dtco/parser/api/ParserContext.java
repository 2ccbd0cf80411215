/*
 * String-keyed store that parser logic reads, writes and removes values from.
 */
package com.solraria.tisweb.dmm.dtco.parser.api;

public interface ParserContext {

    Object get(String key);

    Object put(String key, Object value);

    Object remove(String key);
}
