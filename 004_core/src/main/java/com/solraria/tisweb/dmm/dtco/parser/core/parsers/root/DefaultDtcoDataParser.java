/*
 * Binds one template string to the shared parsing path, so callers pass only a stream and,
 * optionally, a context; without one, a fresh DefaultParserContext is used.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.parsers.root;

import com.solraria.tisweb.dmm.dtco.parser.api.DtcoException;
import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;
import com.solraria.tisweb.dmm.dtco.parser.api.model.DtcoData;
import com.solraria.tisweb.dmm.dtco.parser.api.model.ModelFactory;
import com.solraria.tisweb.dmm.dtco.parser.core.parsers.DefaultParserContext;

import java.io.InputStream;

/**
 * The default parser implementation shipped with this library
 */
@SuppressWarnings( "unchecked" )
class DefaultDtcoDataParser<D extends DtcoData>
    extends AbstractDtcoDataParser
    implements DelegableDtcoDataParser {

    /**
     * Null when the factory had no template mapped for the requested class, which then fails the
     * non-null check in the superclass.
     */
    private final String template;

    DefaultDtcoDataParser( ModelFactory modelFactory, String template ) {
        super( modelFactory );

        this.template = template;
    }

    @Override
    public D parse( InputStream is ) throws DtcoException {
        return parse( is, new DefaultParserContext() );
    }

    @Override
    public D parse( InputStream is, ParserContext context ) throws DtcoException {
        // The cast is unchecked because of erasure, so a wrong result type only fails at the
        // caller's assignment.
        return ( D ) super.parse( is, template, context );
    }
}
