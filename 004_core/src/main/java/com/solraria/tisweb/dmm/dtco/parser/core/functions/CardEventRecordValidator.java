package com.solraria.tisweb.dmm.dtco.parser.core.functions;

import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;
import com.solraria.tisweb.dmm.dtco.parser.api.functions.Validator;
import com.solraria.tisweb.dmm.dtco.parser.api.model.CardEventRecord;
import com.solraria.tisweb.dmm.dtco.parser.api.model.EventFaultType;

import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

/**
 * Validator for {@link CardEventRecord} elements, applied once the element is already parsed.
 */
@Setter
@Slf4j
public class CardEventRecordValidator implements Validator<CardEventRecord> {

    private ParserContext context;

    /**
     * Records of type GENERAL_NO_FURTHER_DETAILS are filtered out; records without begin and end time are
     * only logged.
     *
     * @param source element which will be analyzed
     * @return NULL for GENERAL_NO_FURTHER_DETAILS events, otherwise the same element
     */
    @Override
    public CardEventRecord validate(CardEventRecord source) {
        // These records are filtered out even if their times are set.
        if (source.getEventType() == EventFaultType.GENERAL_NO_FURTHER_DETAILS) {
            return null;
        }
        // Records with neither time are only logged and still returned.
        if (source.getEventBeginTime() == null && source.getEventEndTime() == null) {
            log.debug("Validation: CardEventRecord is not valid " + source);
        }
        return source;
    }
}
