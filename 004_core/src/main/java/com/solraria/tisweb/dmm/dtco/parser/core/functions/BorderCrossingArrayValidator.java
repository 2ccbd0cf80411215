/*
 * Passes a parsed border crossing collection through unchanged and only writes a debug log entry;
 * it never throws, filters or alters the value.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.functions;

import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;
import com.solraria.tisweb.dmm.dtco.parser.api.functions.ValidationException;
import com.solraria.tisweb.dmm.dtco.parser.api.functions.Validator;
import com.solraria.tisweb.dmm.dtco.parser.api.model.CardBorderCrossings;

import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

/**
 * This is just place holder validator method which currently does not implement any additional validation.
 */
@Setter
@Slf4j
public class BorderCrossingArrayValidator implements Validator<CardBorderCrossings> {

    private ParserContext context;

    @Override
    public CardBorderCrossings validate(CardBorderCrossings source) throws ValidationException {
        log.debug("Validator not implemented");
        // Returns the same reference, so a null source yields null rather than an error.
        return source;
    }
}
