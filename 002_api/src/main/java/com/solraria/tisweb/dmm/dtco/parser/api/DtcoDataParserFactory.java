package com.solraria.tisweb.dmm.dtco.parser.api;

import com.solraria.tisweb.dmm.dtco.parser.api.model.DtcoData;

/**
 * Factory for creating a DtcoDataParser.
 * Different parsers can parse different kinds of data.
 */
public interface DtcoDataParserFactory {

    /**
     * Create a parser to parse the given type of data
     * @param dataClass class of data to parse
     * @param <D> type of data to parse
     * @return a Parser to parse the requested data
     */
    <D extends DtcoData> DtcoDataParser<D> createFor(Class<D> dataClass);

}
