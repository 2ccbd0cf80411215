/*
 * Reads a fixed number of records of one element type from the stream and returns them as a list.
 * The count comes from the element's size, worked out against the shared parse context. Each
 * record is read by the parser chosen for the typed element, so every pass through the loop
 * consumes that record's bytes from the same stream. Null and empty-collection results are
 * dropped, and records marked in-context are published to the parse context for later elements.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.parsers;

import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;
import com.solraria.tisweb.dmm.dtco.parser.api.model.ModelFactory;
import com.solraria.tisweb.dmm.dtco.parser.core.DataParsingException;
import com.solraria.tisweb.dmm.dtco.parser.core.DetailedDataParsingException;
import com.solraria.tisweb.dmm.dtco.parser.core.stream.DtcoFileInputStream;
import com.solraria.tisweb.dmm.dtco.parser.template.api.ArrayElement;
import com.solraria.tisweb.dmm.dtco.parser.template.api.BaseElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

/**
 * Parser for array element.
 * The size of the array is taken from the parse context. Each parsed record that is not empty
 * is collected, and it is put into the parse context if its element is marked as in context.
 */
@Slf4j
public class ArrayElementParser extends ParserImpl<ArrayElement> {

  private static final String PARSING_ERROR_MESSAGE = "Could not parse ArrayElement: ";

  private final ModelFactory modelFactory;

  public ArrayElementParser(ParserContext parseContext, ModelFactory modelFactory) {
    super(parseContext);
    this.modelFactory = modelFactory;
  }

  @Override
  public Object parse(ArrayElement element, DtcoFileInputStream data) throws DataParsingException {
    log.debug("start parse ArrayElement: " + element.getName());
    try {
      List<Object> result = new ArrayList<>();
      BaseElement typedElement = element.getTypedElement();
      // Wraps the shared context: its "signatures" index is advanced once per record when the
      // element asks for it, and reset after the loop.
      DataStoreParserContext context = new DataStoreParserContext(getParseContext());
      int arraySize = element.getSize(getParseContext());
      for (int i = 0; i < arraySize; i++) {
        if (element.isIncrementIndex()) {
          context.incrementIndex("signatures");
        }
        Parser parser = getParser(typedElement, modelFactory);
        Object parsedValue = parser.parse(typedElement, data);
        // Dropped records shorten the list: with a size of 3 and a null second record, two entries
        // are returned.
        if (parsedValue == null || isEmptyCollection(parsedValue)) {
          continue;
        }
        result.add(parsedValue);
        if (typedElement.isInContext()) {
          // The same key is written on every kept record, so later readers see only the last one.
          getParseContext().put(typedElement.getName(), parsedValue);
        }
      }
      log.debug("End parse ArrayElement: " + element.getName());
      context.resetIndex("signatures");
      return validate(element, result);
    } catch (DetailedDataParsingException e) {
      // The detailed exception type is kept when wrapping; any other failure becomes a plain
      // DataParsingException.
      throw new DetailedDataParsingException(PARSING_ERROR_MESSAGE + element.getName(), e);
    } catch (Exception e) {
      throw new DataParsingException(PARSING_ERROR_MESSAGE + element.getName(), e);
    }
  }

  private boolean isEmptyCollection(Object parsedValue) {
    return parsedValue instanceof Collection && ((Collection) parsedValue).isEmpty();
  }
}
