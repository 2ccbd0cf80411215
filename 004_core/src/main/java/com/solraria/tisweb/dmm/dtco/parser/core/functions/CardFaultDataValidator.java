package com.solraria.tisweb.dmm.dtco.parser.core.functions;

import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;
import com.solraria.tisweb.dmm.dtco.parser.api.functions.Validator;
import com.solraria.tisweb.dmm.dtco.parser.api.model.CardEventDataList;

import java.util.Collections;
import java.util.List;

import lombok.Setter;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

/**
 * Validator for Card fault data lists. Validator counts the lists against {@link #CARD_FAULT_DATA_LIST_SIZE},
 * logs if some are missing and returns a dedicated "Null safe object" if too many are counted.
 */
@Setter
@Slf4j
@ToString(exclude = "context")
public class CardFaultDataValidator implements Validator<List<CardEventDataList>> {

    public static final int CARD_FAULT_DATA_LIST_SIZE = 2;

    private ParserContext context;

    @Override
    public List<CardEventDataList> validate(List<CardEventDataList> source) {
        // More than two lists discards everything: three lists give an empty result.
        if (source.size() > CARD_FAULT_DATA_LIST_SIZE) {
            log.info("Validation: CardFaultDataList array is not valid.");
            return Collections.emptyList();
        }

        // One or zero lists pass through with only a debug message.
        if (source.size() < CARD_FAULT_DATA_LIST_SIZE) {
            log.debug("Validation: CardFaultDataList is lower than expected.");
        }

        return source;
    }
}
