/*
 * Checks that a faults data block is exactly 24 times 2 times the faults-per-type count from the
 * application identification context. Any other size throws DetailedValidationException with
 * FAULTS_DATA_BLOCK_INVALID_LENGTH.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.functions;

import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;
import com.solraria.tisweb.dmm.dtco.parser.api.exception.DetailedValidationException;
import com.solraria.tisweb.dmm.dtco.parser.api.functions.SizeValidator;
import com.solraria.tisweb.dmm.dtco.parser.api.functions.ValidationException;
import com.solraria.tisweb.dmm.dtco.parser.core.ParsingErrorCodes;
import com.solraria.tisweb.dmm.dtco.parser.core.parsers.ApplicationIdentificationContext;
import com.solraria.tisweb.dmm.dtco.parser.core.parsers.DefaultApplicationIdentificationContext;

public class FaultsDataSizeValidator implements SizeValidator {

  private ApplicationIdentificationContext context;

  @Override
  public void validate(int size) throws ValidationException {
    final int noOfFaultsPerType = context.getNoOfFaultsPerType();
    // Example: 12 faults per type gives 24 * 2 * 12 = 576, so only a size of 576 passes; a zero
    // count accepts only size 0.
    final int expectedSize = 24 * 2 * noOfFaultsPerType;

    if (size != expectedSize) {
      throw new DetailedValidationException("Faults data block has incorrect size: " + size,
          ParsingErrorCodes.FAULTS_DATA_BLOCK_INVALID_LENGTH);
    }
  }

  /**
   * Wraps the raw parser context; without this call, validate throws NullPointerException.
   */
  public void setContext(ParserContext context) {
    this.context = new DefaultApplicationIdentificationContext(context);
  }

}
