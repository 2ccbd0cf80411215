/*
 * Verifies that the byte length of a specific conditions block exactly matches the length implied
 * by the record count in the application identification context. setContext wraps the parser
 * context and must be called before validate. The count is read on every validate call, so it
 * reflects the context at that moment.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.functions;

import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;
import com.solraria.tisweb.dmm.dtco.parser.api.exception.DetailedValidationException;
import com.solraria.tisweb.dmm.dtco.parser.api.functions.SizeValidator;
import com.solraria.tisweb.dmm.dtco.parser.api.functions.ValidationException;
import com.solraria.tisweb.dmm.dtco.parser.core.ParsingErrorCodes;
import com.solraria.tisweb.dmm.dtco.parser.core.parsers.ApplicationIdentificationContext;
import com.solraria.tisweb.dmm.dtco.parser.core.parsers.DefaultApplicationIdentificationContext;

public class SpecificConditionsSizeValidator implements SizeValidator {

  private ApplicationIdentificationContext context;

  @Override
  public void validate(int size) throws ValidationException {
    int noOfSpecificConditionRecords = context.getNoOfSpecificConditionRecords();
    // 2 bytes for the record count, 5 bytes per record
    int expectedSize = 2 + (5 * noOfSpecificConditionRecords);

    // Any mismatch, shorter or longer, raises a DetailedValidationException carrying the
    // block-specific error code.
    if (size != expectedSize) {
      throw new DetailedValidationException(
          "Specific conditions block has incorrect size: " + size,
          ParsingErrorCodes.SPECIFIC_CONDITIONS_BLOCK_INVALID_LENGTH
      );
    }
  }

  public void setContext(ParserContext context) {
    this.context = new DefaultApplicationIdentificationContext(context);
  }
}
