/*
 * Backs the ParserContext contract with one unsynchronized HashMap: keys are unique, null keys and
 * values are allowed, and put and remove return the previous value or null.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.parsers;

import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;

import java.util.HashMap;
import java.util.Map;

public class DefaultParserContext implements ParserContext {
    private Map<String, Object> contextMap = new HashMap<>();

    @Override
    public Object get(final String key) {
        return contextMap.get(key);
    }

    @Override
    public Object put(final String key, final Object object) {
        return contextMap.put(key, object);
    }

    @Override
    public Object remove(final String key) {
        return contextMap.remove(key);
    }
}
