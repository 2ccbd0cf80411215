package com.solraria.tisweb.dmm.dtco.parser.core.functions;

import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;
import com.solraria.tisweb.dmm.dtco.parser.api.functions.Validator;
import com.solraria.tisweb.dmm.dtco.parser.api.model.CardEventRecord;
import com.solraria.tisweb.dmm.dtco.parser.core.parsers.DefaultApplicationIdentificationContext;

import java.util.List;

import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

/**
 * Array validator for {@link CardEventRecord} records in {@link com.solraria.tisweb.dmm.dtco.parser.api.model.CardEventDataList}.
 * The validation is based on card ApplicationIdentification data taken from the parser context.
 */
@Slf4j
@ToString(exclude = "context")
public class CardEventRecordArrayValidator implements Validator<List<CardEventRecord>> {

    private DefaultApplicationIdentificationContext context;

    /**
     * Method validates if data block is containing more records than expected. If so, then
     * exception is thrown.
     *
     * @param source list of elements which is analyzed
     * @return same list is returned
     */
    @Override
    public List<CardEventRecord> validate(List<CardEventRecord> source) {
        // The allowed count comes from the application identification; exceeding it aborts parsing
        // with an unchecked exception rather than filtering.
        if (source.size() > context.getNoOfEventsPerType()) {
            throw new IllegalStateException("There is too many CardEventRecords. Actual:" + source.size());
        }
        return source;
    }

    public void setContext(ParserContext context) {
        // Wraps the raw context so the per-type event limit can be read.
        this.context = new DefaultApplicationIdentificationContext(context);
    }
}
