/*
 * Compares a generation 2 places block length with the card place record count from the parser
 * context, expecting 2 plus 21 per record. Any mismatch throws a DetailedValidationException
 * carrying the gen. 2 length error code.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.functions;

import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;
import com.solraria.tisweb.dmm.dtco.parser.api.exception.DetailedValidationException;
import com.solraria.tisweb.dmm.dtco.parser.api.functions.SizeValidator;
import com.solraria.tisweb.dmm.dtco.parser.api.functions.ValidationException;
import com.solraria.tisweb.dmm.dtco.parser.core.ParsingErrorCodes;
import com.solraria.tisweb.dmm.dtco.parser.core.parsers.ApplicationIdentificationContext;
import com.solraria.tisweb.dmm.dtco.parser.core.parsers.DefaultApplicationIdentificationContext;

/**
 * Gen.2 size = 2 + 21 * number of place records
 */
public class PlacesGeneration2SizeValidator implements SizeValidator {

  private static final int GENERATION_2_STRUCTURE_SIZE = 2;

  private ApplicationIdentificationContext context;

  @Override
  public void validate(int size) throws ValidationException {
    // setContext must have run before this call, because context is null until then.
    int noOfCardPlaceRecords = context.getNoOfCardPlaceRecords();

    // For example, 4 records give 2 + 21 * 4 = 86, so a block of 85 or 87 is rejected.
    int expectedSize = GENERATION_2_STRUCTURE_SIZE + 21 * noOfCardPlaceRecords;

    if (size != expectedSize) {
      throw new DetailedValidationException("Places block gen. 2 has incorrect size: " + size,
          ParsingErrorCodes.PLACES_GEN_2_BLOCK_INVALID_LENGTH);
    }
  }

  public void setContext(ParserContext context) {
    this.context = new DefaultApplicationIdentificationContext(context);
  }
}
