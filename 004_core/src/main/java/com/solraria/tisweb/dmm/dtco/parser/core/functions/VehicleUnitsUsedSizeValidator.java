/*
 * Verifies that the vehicle units used block is exactly as long as the card vehicle unit record
 * count in the application identification context implies. Any other length raises a
 * DetailedValidationException with a block-specific code. setContext must run first, because
 * validate reads the wrapped context.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.functions;

import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;
import com.solraria.tisweb.dmm.dtco.parser.api.exception.DetailedValidationException;
import com.solraria.tisweb.dmm.dtco.parser.api.functions.SizeValidator;
import com.solraria.tisweb.dmm.dtco.parser.api.functions.ValidationException;
import com.solraria.tisweb.dmm.dtco.parser.core.ParsingErrorCodes;
import com.solraria.tisweb.dmm.dtco.parser.core.parsers.ApplicationIdentificationContext;
import com.solraria.tisweb.dmm.dtco.parser.core.parsers.DefaultApplicationIdentificationContext;

public class VehicleUnitsUsedSizeValidator implements SizeValidator {

  private ApplicationIdentificationContext context;

  @Override
  public void validate(int size) throws ValidationException {

    int noOfCardVehicleUnitRecords = context.getNoOfCardVehicleUsedRecords();
    // 2 bytes for the record pointer, 10 bytes per record
    int expectedSize = 2 + (10 * noOfCardVehicleUnitRecords);

    if (size != expectedSize) {
      throw new DetailedValidationException(
          "Vehicle units used block has incorrect size: " + size,
          ParsingErrorCodes.VEHICLE_UNITS_USED_BLOCK_INVALID_LENGTH
      );
    }
  }

  public void setContext(ParserContext context) {
    this.context = new DefaultApplicationIdentificationContext(context);
  }
}
