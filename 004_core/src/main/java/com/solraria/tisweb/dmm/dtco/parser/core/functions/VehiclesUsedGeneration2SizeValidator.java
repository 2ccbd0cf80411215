/*
 * Checks that a generation 2 vehicles used block has the exact byte length derived from the card
 * vehicle record count in the application identification context. It uses the same count as the
 * generation 1 check but a larger record size. Any other length raises a
 * DetailedValidationException with the generation 2 error code, and setContext must run first.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.functions;

import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;
import com.solraria.tisweb.dmm.dtco.parser.api.exception.DetailedValidationException;
import com.solraria.tisweb.dmm.dtco.parser.api.functions.SizeValidator;
import com.solraria.tisweb.dmm.dtco.parser.api.functions.ValidationException;
import com.solraria.tisweb.dmm.dtco.parser.core.ParsingErrorCodes;
import com.solraria.tisweb.dmm.dtco.parser.core.parsers.ApplicationIdentificationContext;
import com.solraria.tisweb.dmm.dtco.parser.core.parsers.DefaultApplicationIdentificationContext;

public class VehiclesUsedGeneration2SizeValidator implements SizeValidator {

  private ApplicationIdentificationContext context;

  @Override
  public void validate(int size) throws ValidationException {
    int noOfCardVehicleRecords = context.getNoOfCardVehicleRecords();
    // 2 bytes for the record pointer, 48 bytes per record
    int expectedSize = 2 + (noOfCardVehicleRecords * 48);

    if (size != expectedSize) {
      throw new DetailedValidationException(
          "Vehicles used gen. 2 block has incorrect size: " + size,
          ParsingErrorCodes.VEHICLES_USED_GEN_2_BLOCK_INVALID_LENGTH
      );
    }

  }

  public void setContext(ParserContext context) {
    this.context = new DefaultApplicationIdentificationContext(context);
  }
}
