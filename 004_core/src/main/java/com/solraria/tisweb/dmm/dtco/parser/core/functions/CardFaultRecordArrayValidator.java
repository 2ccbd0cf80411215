package com.solraria.tisweb.dmm.dtco.parser.core.functions;

import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;
import com.solraria.tisweb.dmm.dtco.parser.api.functions.Validator;
import com.solraria.tisweb.dmm.dtco.parser.api.model.CardFaultRecord;
import com.solraria.tisweb.dmm.dtco.parser.core.parsers.DefaultApplicationIdentificationContext;

import java.util.List;

import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

/**
 * Array validator for {@link CardFaultRecord} records in {@link com.solraria.tisweb.dmm.dtco.parser.api.model.CardFaultDataList}.
 * The validation is based on card ApplicationIdentification data taken from the parser context.
 */
@Slf4j
@ToString(exclude = "context")
public class CardFaultRecordArrayValidator implements Validator<List<CardFaultRecord>> {

    private DefaultApplicationIdentificationContext context;

    /**
     * Method validates if data block is containing more records than expected. If so, then
     * exception is thrown.
     * @param source list of elements which is analyzed
     * @return same list is returned
     */
    @Override
    public List<CardFaultRecord> validate(List<CardFaultRecord> source) {
        // Exceeding the per-type fault limit from the application identification throws instead of
        // trimming the list.
        if (source.size() > context.getNoOfFaultsPerType()) {
            throw new IllegalStateException("There is too many CardFaultRecords. Actual:" + source.size());
        }
        return source;
    }

    public void setContext(ParserContext context) {
        // Wraps the raw context so the per-type fault limit can be read.
        this.context = new DefaultApplicationIdentificationContext(context);
    }
}
