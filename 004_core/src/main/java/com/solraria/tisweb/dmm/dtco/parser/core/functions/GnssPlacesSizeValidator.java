/*
 * Checks a GNSS places block length against the record count read from the parser context. The
 * expected size is 2 plus 18 per record, and any mismatch throws a DetailedValidationException
 * with the GNSS places length error code.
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
 * Gnss places size = 2 + 18 * number of GNSS place records
 */
public class GnssPlacesSizeValidator implements SizeValidator {

  private static final int GNSS_STRUCTURE_SIZE = 2;

  private ApplicationIdentificationContext context;

  @Override
  public void validate(int size) throws ValidationException {
    // setContext must run before validate, because context stays null until it does.
    int noOfGnssPlaces = context.getNoOfGnssPlaceRecords();

    // For example, 3 place records give 2 + 18 * 3 = 56, so only a size of exactly 56 passes.
    int expectedSize = GNSS_STRUCTURE_SIZE + 18 * noOfGnssPlaces;

    if (size != expectedSize) {
      throw new DetailedValidationException("Gnss places block has incorrect size: " + size,
          ParsingErrorCodes.GNSS_PLACES_BLOCK_INVALID_LENGTH);
    }
  }

  public void setContext(ParserContext context) {
    this.context = new DefaultApplicationIdentificationContext(context);
  }
}
