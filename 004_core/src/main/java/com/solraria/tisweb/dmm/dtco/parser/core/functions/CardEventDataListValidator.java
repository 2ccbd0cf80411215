package com.solraria.tisweb.dmm.dtco.parser.core.functions;

import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;
import com.solraria.tisweb.dmm.dtco.parser.api.functions.Validator;
import com.solraria.tisweb.dmm.dtco.parser.api.model.CardEventDataList;

import lombok.Setter;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

/**
 * Validator for {@link com.solraria.tisweb.dmm.dtco.parser.api.model.CardEventDataList} records.
 */
@Setter
@Slf4j
@ToString(exclude = "context")
public class CardEventDataListValidator implements Validator<CardEventDataList> {

    private ParserContext context;

    /**
     * At this moment as a filter only empty CardEventRecord list is used, otherwise the element is returned as it
     * was entered.
     *
     * @param source element which will be analyzed
     * @return NULL in case of issue found, otherwise is returned as it was entered
     */
    @Override
    public CardEventDataList validate(CardEventDataList source) {
        // A null record list would throw here; an empty one removes the whole list.
        if (source.getCardEventRecords().isEmpty()) {
            log.debug("Validation: CardEventDataList is not valid " + source);
            return null;
        }
        return source;
    }
}
