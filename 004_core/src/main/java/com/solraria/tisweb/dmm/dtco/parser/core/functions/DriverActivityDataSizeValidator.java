/*
 * Checks that a driver activity data block has exactly the length derived from the application
 * identification context, four plus the activity structure length. Any other size throws
 * DetailedValidationException with the DRIVER_ACTIVITY_DATA_BLOCK_INVALID_LENGTH code.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.functions;

import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;
import com.solraria.tisweb.dmm.dtco.parser.api.exception.DetailedValidationException;
import com.solraria.tisweb.dmm.dtco.parser.api.functions.SizeValidator;
import com.solraria.tisweb.dmm.dtco.parser.api.functions.ValidationException;
import com.solraria.tisweb.dmm.dtco.parser.core.ParsingErrorCodes;
import com.solraria.tisweb.dmm.dtco.parser.core.parsers.ApplicationIdentificationContext;
import com.solraria.tisweb.dmm.dtco.parser.core.parsers.DefaultApplicationIdentificationContext;

public class DriverActivityDataSizeValidator implements SizeValidator {

  private ApplicationIdentificationContext context;

  @Override
  public void validate(int size) throws ValidationException {
    final int activityStructureLength = context.getActivityStructureLength();

    // Example: an activity structure length of 100 accepts only 104; both 103 and 105 throw.
    final int expectedSize = 2 * 2 + activityStructureLength;

    if (size != expectedSize) {
      throw new DetailedValidationException("Driver activity data block has incorrect size: " + size,
          ParsingErrorCodes.DRIVER_ACTIVITY_DATA_BLOCK_INVALID_LENGTH);
    }
  }

  /**
   * Wraps the raw parser context so the length can be read through the identification interface;
   * without this call, validate throws NullPointerException.
   */
  public void setContext(ParserContext context) {
    this.context = new DefaultApplicationIdentificationContext(context);
  }
}
