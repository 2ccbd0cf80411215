/*
 * Checks that a second-generation events data block equals 24 times the generation-2 event record
 * size from CardEventDataValidator times the events-per-type count from the context. A mismatch
 * throws DetailedValidationException with EVENTS_DATA_GEN_2_BLOCK_INVALID_LENGTH.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.functions;

import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;
import com.solraria.tisweb.dmm.dtco.parser.api.exception.DetailedValidationException;
import com.solraria.tisweb.dmm.dtco.parser.api.functions.SizeValidator;
import com.solraria.tisweb.dmm.dtco.parser.api.functions.ValidationException;
import com.solraria.tisweb.dmm.dtco.parser.core.ParsingErrorCodes;
import com.solraria.tisweb.dmm.dtco.parser.core.parsers.ApplicationIdentificationContext;
import com.solraria.tisweb.dmm.dtco.parser.core.parsers.DefaultApplicationIdentificationContext;

public class EventsDataGeneration2SizeValidator implements SizeValidator {

  private ApplicationIdentificationContext context;

  @Override
  public void validate(int size) throws ValidationException {
    final int noOfEventsPerType = context.getNoOfEventsPerType();
    // The two generations differ only in the per-record constant; a count of zero accepts only an
    // empty block.
    final int expectedSize = 24 * CardEventDataValidator.CARD_EVENT_DATA_LIST_GENERATION_2_SIZE * noOfEventsPerType;

    if (size != expectedSize) {
      throw new DetailedValidationException("Events data gen.2 block has incorrect size: " + size,
          ParsingErrorCodes.EVENTS_DATA_GEN_2_BLOCK_INVALID_LENGTH);
    }
  }

  /**
   * Must run before validate, otherwise the context read throws NullPointerException.
   */
  public void setContext(ParserContext context) {
    this.context = new DefaultApplicationIdentificationContext(context);
  }
}
