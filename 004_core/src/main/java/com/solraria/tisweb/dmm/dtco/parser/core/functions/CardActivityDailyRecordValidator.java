package com.solraria.tisweb.dmm.dtco.parser.core.functions;

import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;
import com.solraria.tisweb.dmm.dtco.parser.api.functions.Validator;
import com.solraria.tisweb.dmm.dtco.parser.api.model.CardActivityDailyRecord;

import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

/**
 * Validator for {@link com.solraria.tisweb.dmm.dtco.parser.api.model.CardActivityDailyRecord} records.
 */
@Setter
@Slf4j
public class CardActivityDailyRecordValidator implements Validator<CardActivityDailyRecord> {

    private ParserContext context;

    /**
     * At this moment basic filtering is provided.
     * @param source CardActivityDailyRecord which is analyzed against other elements and flags
     * @return In case of incorrect element, NULL is returned. Otherwise same element is returned as it was provided.
     */
    @Override
    public CardActivityDailyRecord validate(CardActivityDailyRecord source) {
        // Only a record whose every field is zero or empty is dropped; a single non-zero field
        // keeps it.
        if (!source.getActivityRecordDate().isPresent() && source.getActivityDayDistance() == 0 &&
                source.getActivityPreviousRecordLength() == 0 && source.getActivityRecordLength() == 0 &&
                source.getDailyPresenceCounter() == 0 && source.getActivityChangeInfos().isEmpty()) {
            log.debug("Validation: CardActivityDailyRecord is not valid " + source);
            // Null signals the caller to discard this record rather than raising an error.
            return null;
        }
        return source;
    }

}
