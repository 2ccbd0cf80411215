/*
 * Builds one model object from a sequence of child elements, read in template order from the same
 * stream. The object comes from the model factory. Each child's value may be published to the
 * parse context and may be set as a property of that object before validation. A
 * DataParsingException while reading children is absorbed here and turns the whole compound into
 * null.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.parsers;

import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;
import com.solraria.tisweb.dmm.dtco.parser.api.model.ModelFactory;
import com.solraria.tisweb.dmm.dtco.parser.core.DataParsingException;
import com.solraria.tisweb.dmm.dtco.parser.core.parsers.generic.BeanValidationException;
import com.solraria.tisweb.dmm.dtco.parser.core.stream.DtcoFileInputStream;
import com.solraria.tisweb.dmm.dtco.parser.template.api.CompoundElement;
import com.solraria.tisweb.dmm.dtco.parser.template.api.Element;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

/**
 * Parser for compound element. Parse each single element subsequently.
 */
@Slf4j
public class CompoundElementParser extends ParserImpl<CompoundElement> {

  private static final String PARSING_ERROR_MESSAGE = "Could not parse compound element: ";

  @Getter
  private final ModelFactory modelFactory;

  /**
   * Create a compound element parser with a model factory
   */
  CompoundElementParser(ParserContext parseContext, ModelFactory modelFactory) {
    super(parseContext);
    this.modelFactory = modelFactory;
  }

  @Override
  public Object parse(CompoundElement element, DtcoFileInputStream data) throws DataParsingException {
    try {
      Object result = getInstance(element, getModelFactory());
      // With no instance, nothing is read from the stream for this compound.
      if (result == null) {
        return null;
      }

      for (Element child : element.getElements()) {
        Parser parser = getParser(child, getModelFactory());

        log.debug("CompoundElement element: " + element.getType() + "name: " + element.getName());
        Object parsedValue = parser.parse(child, data);
        // A null child value is neither stored in the context nor set on the object.
        if (parsedValue == null) {
          continue;
        }
        if (child.isInContext()) {
          getParseContext().put(child.getName(), parsedValue);
        }
        if (child.isProperty()) {
          setProperty(result, parsedValue, child.getName());
        }
      }
      log.debug("CompoundElement element: Ended" + element.getType() + "name: " + element.getName());
      return validate(element, result);
    } catch (DataParsingException e) {
      // The error is swallowed: the inconsistency is recorded and the caller receives null, so
      // parsing of the surrounding structure goes on.
      log.debug("Exception occurred during parsing a file: {}. Continuing nonetheless", e.getMessage());
      foundInconsistentData();
      return null;
    } catch (BeanValidationException e) {
      // Validation failures pass through unchanged instead of being wrapped below.
      throw e;
    } catch (Exception e) {
      throw new DataParsingException(PARSING_ERROR_MESSAGE + element.getType(), e);
    }
  }

}
