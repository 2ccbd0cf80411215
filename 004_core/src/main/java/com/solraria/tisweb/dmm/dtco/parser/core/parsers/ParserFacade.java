package com.solraria.tisweb.dmm.dtco.parser.core.parsers;

import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;
import com.solraria.tisweb.dmm.dtco.parser.api.model.DefaultModelFactory;
import com.solraria.tisweb.dmm.dtco.parser.core.DataParsingException;
import com.solraria.tisweb.dmm.dtco.parser.core.stream.DtcoFileInputStream;
import com.solraria.tisweb.dmm.dtco.parser.template.api.CompoundElement;
import com.solraria.tisweb.dmm.dtco.parser.template.api.Element;
import com.solraria.tisweb.dmm.dtco.parser.template.api.ElementaryFileNode;
import com.solraria.tisweb.dmm.dtco.parser.template.api.XmlTemplateReader;
import com.solraria.tisweb.dmm.dtco.parser.util.FileLoader;

import java.io.InputStream;

/**
 * Provides simplified access to the parser for usage scenarios in which only a part of the full
 * DDD file structure is available.
 */
public final class ParserFacade {

    /**
     * @param input stream of provided data
     * @param templateFileName name of file resource with structure description
     **/
    public static <T> T parseCompoundElement(InputStream input, String templateFileName) throws DataParsingException {
        // Uses a fresh DefaultParserContext, so no validators or values from a caller's context
        // are available.
        return parseCompoundElement(input, templateFileName, new DefaultParserContext());
    }

    /**
     * Parse input stream data with provided parse structure mapping
     * @param input stream of provided data
     * @param element parse structure mapping
     * @param context additional parse context data
     */
    public static <T> T parseElementaryFile(InputStream input, ElementaryFileNode element, ParserContext context) throws
                                                                                                                  DataParsingException {
        return parse(input, context, element);
    }

    /**
     * Parse input stream data with provided parse structure mapping
     * @param input stream of provided data
     * @param element parse structure mapping
     * @param context additional parse context data
     */
    public static <T> T parseCompoundElement(InputStream input, CompoundElement element, ParserContext context) throws
                                                                                                               DataParsingException {
        return parse(input, context, element);
    }

    /**
     * Parse input stream data with provided parse structure mapping
     * @param input stream of provided data
     * @param templateFileName parse structure mapping
     * @param context additional parse context data
     */
    public static <T> T parseCompoundElement(InputStream input, String templateFileName, ParserContext context) throws
                                                                                                                 DataParsingException {
        // Any failure, including template loading and XML reading, is rethrown as
        // DataParsingException with the original cause.
        try {
            String compoundStructure = FileLoader.getFile(templateFileName, com.solraria.tisweb.dmm.dtco.parser.core.parsers.ParserFacade.class);
            CompoundElement compoundElement = XmlTemplateReader.readCompoundElement(compoundStructure);
            return parse(input, context, compoundElement);
        } catch (Exception e) {
            throw new DataParsingException("Could not parse compound element.", e);
        }
    }

    /**
     * The result is cast to T unchecked; a wrong T surfaces only where the caller uses the value.
     */
    private static <T> T parse(InputStream input, ParserContext context, Element element) throws DataParsingException {
        DtcoFileInputStream fileInputStream = new DtcoFileInputStream(input);
        Parser parser = new FacadeParser(context).getParser(element, new DefaultModelFactory());
        Object parseResult = parser.parse(element, fileInputStream);
        return (T) parseResult;
    }

    private ParserFacade() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /**
     * Exists only to reach the protected getParser dispatch; its own parse must never be called.
     */
    private static class FacadeParser extends ParserImpl {

        public FacadeParser(ParserContext parseContext) {
            super(parseContext);
        }

        @Override
        public Object parse(Element element, DtcoFileInputStream data) {
            throw new UnsupportedOperationException();
        }

    }

}
