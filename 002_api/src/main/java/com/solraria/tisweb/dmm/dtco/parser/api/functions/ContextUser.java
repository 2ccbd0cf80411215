package com.solraria.tisweb.dmm.dtco.parser.api.functions;

import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;

/**
 * Provides ability to inject context into given logic.
 */
public interface ContextUser {

    /**
     * Gives the implementing logic the context its ${key} references are resolved from.
     */
    void setContext(ParserContext context);

}
