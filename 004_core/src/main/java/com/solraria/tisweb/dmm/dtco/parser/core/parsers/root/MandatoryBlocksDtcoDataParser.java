package com.solraria.tisweb.dmm.dtco.parser.core.parsers.root;

import com.solraria.tisweb.dmm.dtco.parser.api.DtcoDataParser;
import com.solraria.tisweb.dmm.dtco.parser.api.DtcoException;
import com.solraria.tisweb.dmm.dtco.parser.api.MissingBlocksException;
import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;
import com.solraria.tisweb.dmm.dtco.parser.api.blocks.Block;
import com.solraria.tisweb.dmm.dtco.parser.api.model.DtcoData;
import com.solraria.tisweb.dmm.dtco.parser.core.parsers.DefaultParserContext;

import java.io.InputStream;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Parser implementation that verifies whether the data provided
 * by an {@link DtcoDataParser} implementation.
 * Let us assume that we provide an Parser that checks for the existence of a fingerprint
 * although the default implementations always has a fingerprint.
 * Where this parser would throw an
 * Exception although the data parsed from the decorated parser, it specified as mandatory since it provides
 * a fingerprint.
 *
 * This parser can for example be used when a data identification identifies a driver card
 * and a driver card parser is used. Coming to the conclusion, that when a data identification stated
 * that the file is a driver card file, then it should also have a fingerprint.
 * If this is not the case this can be used to construct such a parser that throws an
 * exception if this parser fails to be detected.
 */
public class MandatoryBlocksDtcoDataParser<D extends DtcoData>
    implements DtcoDataParser<D>, DelegableDtcoDataParser {

    private DelegableDtcoDataParser<D> parser;
    private Block<D>[] mandatoryBlocks;

    public MandatoryBlocksDtcoDataParser( DtcoDataParser<D> parser, Block<D>... mandatoryBlocks ) {
        // The cast fails with ClassCastException if the parser given is not also a
        // DelegableDtcoDataParser.
        this.parser = (DelegableDtcoDataParser<D>)parser;
        this.mandatoryBlocks = mandatoryBlocks;
    }

    @Override
    public D parse( InputStream is ) throws DtcoException {
        return parse( is, new DefaultParserContext() );
    }

    @Override
    public D parse( InputStream is, ParserContext context ) throws DtcoException {
        D data = parser.parse( is, context );

        // Every missing block is collected, not just the first, so the exception reports all of
        // them at once.
        List<Block> missingBlocks = Stream.of( mandatoryBlocks )
            .filter( b -> b.isMissing( data ) ).collect( Collectors.toList() );

        if ( missingBlocks.isEmpty() ) {
            return data;
        } else {
            throw new MissingBlocksException( missingBlocks );
        }
    }
}
