/*
 * Turns a DTCO input stream and an XML template string into a parsed model object. parse rejects a
 * null stream or template, then parseDtcoData wraps the stream, reads the master file template and
 * gives each function element to a new MasterFileParser before it parses the stream. Any exception
 * on this path is rethrown as a DtcoException.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.parsers.root;

import com.solraria.tisweb.dmm.dtco.parser.api.DtcoDataParser;
import com.solraria.tisweb.dmm.dtco.parser.api.DtcoException;
import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;
import com.solraria.tisweb.dmm.dtco.parser.api.exception.DetailedDtcoException;
import com.solraria.tisweb.dmm.dtco.parser.api.model.DtcoData;
import com.solraria.tisweb.dmm.dtco.parser.api.model.ModelFactory;
import com.solraria.tisweb.dmm.dtco.parser.core.DataParsingException;
import com.solraria.tisweb.dmm.dtco.parser.core.DetailedDataParsingException;
import com.solraria.tisweb.dmm.dtco.parser.core.parsers.MasterFileParser;
import com.solraria.tisweb.dmm.dtco.parser.core.stream.DtcoFileInputStream;
import com.solraria.tisweb.dmm.dtco.parser.template.api.MasterFileNode;
import com.solraria.tisweb.dmm.dtco.parser.template.api.XmlParsingException;
import com.solraria.tisweb.dmm.dtco.parser.template.api.XmlTemplateReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

abstract class AbstractDtcoDataParser<D extends DtcoData> implements DtcoDataParser {
    private ModelFactory modelFactory;

    public AbstractDtcoDataParser( ModelFactory modelFactory ) {
        this.modelFactory = modelFactory;
    }

    public Object parse( InputStream inputStream, String dataFileTemplate, ParserContext context )
        throws DtcoException {

        // A null stream or template fails here with a NullPointerException before any stream is
        // wrapped; the context is passed on unchecked.
        Objects.requireNonNull( inputStream );
        Objects.requireNonNull( dataFileTemplate );

        return parseDtcoData( inputStream, dataFileTemplate, context );
    }

    private Object parseDtcoData( InputStream inputStream, String dataFileTemplate, ParserContext context )
        throws DtcoException {
        // The wrapper is closed when the block exits, whether parsing succeeds or throws.
        try ( var is = new DtcoFileInputStream( inputStream ) ) {
            MasterFileNode mf = XmlTemplateReader.readMasterFile( dataFileTemplate );

            var masterFileParser = new MasterFileParser( context, modelFactory );
            // The parser's context receives every function element from the template before any
            // data is read.
            mf.getFunctionElements().forEach( masterFileParser::fillContext );

            var parsedData = masterFileParser.parse( mf, is );

            return parsedData;

        } catch ( DetailedDataParsingException e ) {
            // Kept apart from the general data case so the error code travels on in a
            // DetailedDtcoException.
            throw new DetailedDtcoException(
                "Could not parse dtco data due to known file structure / data violation exception", e,
                e.getErrorCode() );
        } catch ( DataParsingException e ) {
            throw new DtcoException( "Could not parse dtco data", e );
        } catch ( IOException e ) {
            throw new DtcoException( "Could not read dtco data from stream", e );
        } catch ( XmlParsingException e ) {
            throw new DtcoException( "Could not parse structure template", e );
        } catch ( Exception e ) {
            // Any remaining exception, including unchecked ones such as BeanValidationException,
            // is wrapped, so callers only ever see DtcoException.
            throw new DtcoException( "General application exception", e );
        }
    }
}
