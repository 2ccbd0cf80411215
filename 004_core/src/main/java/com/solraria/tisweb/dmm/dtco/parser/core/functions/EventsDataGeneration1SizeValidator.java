/*
 * Checks that a first-generation events data block equals 24 times the generation-1 event record
 * size from CardEventDataValidator times the events-per-type count from the application
 * identification context. A mismatch throws DetailedValidationException with
 * EVENTS_DATA_GEN_1_BLOCK_INVALID_LENGTH.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.functions;

import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;
import com.solraria.tisweb.dmm.dtco.parser.api.exception.DetailedValidationException;
import com.solraria.tisweb.dmm.dtco.parser.api.functions.SizeValidator;
import com.solraria.tisweb.dmm.dtco.parser.api.functions.ValidationException;
import com.solraria.tisweb.dmm.dtco.parser.core.ParsingErrorCodes;
import com.solraria.tisweb.dmm.dtco.parser.core.parsers.DefaultApplicationIdentificationContext;

public class EventsDataGeneration1SizeValidator implements SizeValidator {

  private DefaultApplicationIdentificationContext context;

  @Override
  public void validate(int size) throws ValidationException {
    // The count is read on every call from the context last wrapped; calling before setContext
    // throws NullPointerException.
    final int noOfEventsPerType = context.getNoOfEventsPerType();
    // Example: 12 events per type gives 24 * 6 * 12 = 1728 bytes.
    final int expectedSize = 24 * CardEventDataValidator.CARD_EVENT_DATA_LIST_GENERATION_1_SIZE * noOfEventsPerType;

    if (size != expectedSize) {
      throw new DetailedValidationException("Events data gen.1 block has incorrect size: " + size,
          ParsingErrorCodes.EVENTS_DATA_GEN_1_BLOCK_INVALID_LENGTH);
    }
  }

  /**
   * Wraps the raw parser context so the count can be read.
   */
  public void setContext(ParserContext context) {
    this.context = new DefaultApplicationIdentificationContext(context);
  }
}
