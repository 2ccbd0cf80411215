package com.solraria.tisweb.dmm.dtco.parser.core.parsers.root;

import com.solraria.tisweb.dmm.dtco.parser.api.DtcoException;
import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;
import com.solraria.tisweb.dmm.dtco.parser.api.model.DtcoData;

import java.io.InputStream;

/**
 * Differs from {@link DtcoDataParser} in such a way that it can be wrapped
 * with a nested parser. The nested parser uses the {@link DelegableDtcoDataParser#parse(InputStream, ParserContext)}
 * method from the delegate. This provides the advantage that methods from the outer parser implementation
 * can use the parsing output of the delegate and enhance its result before returning it.
 */
interface DelegableDtcoDataParser<D extends DtcoData> {
    /**
     * Takes the caller's context so an outer wrapper can read what the inner parse recorded in it,
     * such as signatures.
     */
    D parse( InputStream inputStream, ParserContext parserContext ) throws DtcoException;
}
