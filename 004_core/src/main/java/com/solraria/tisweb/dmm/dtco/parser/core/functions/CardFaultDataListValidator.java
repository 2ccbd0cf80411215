/*
 * Drops fault data lists that hold no fault records by returning null for them, and passes all
 * others through as the same instance.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.functions;

import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;
import com.solraria.tisweb.dmm.dtco.parser.api.functions.Validator;
import com.solraria.tisweb.dmm.dtco.parser.api.model.CardFaultDataList;

import lombok.Setter;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

/**
 * Validator for {@link com.solraria.tisweb.dmm.dtco.parser.api.model.CardFaultDataList} records.
 * A list without fault records is filtered out.
 */
@Setter
@Slf4j
@ToString(exclude = "context")
public class CardFaultDataListValidator implements Validator<CardFaultDataList> {

    private ParserContext context;

    @Override
    public CardFaultDataList validate(CardFaultDataList source) {
        // The record list must be non-null; a null list throws here instead of being treated as
        // empty.
        if (source.getCardFaultRecords().isEmpty()) {
            log.debug("Validation: CardFaultDataList is not valid " + source);
            return null;
        }
        return source;
    }
}
