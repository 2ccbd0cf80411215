/*
 * Drops a vehicle registration identification, returning null, when it carries no usable data: a
 * nation code of 0 together with a registration number that is blank after trimming. Otherwise the
 * source object is returned as is.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.functions;

import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;
import com.solraria.tisweb.dmm.dtco.parser.api.functions.Validator;
import com.solraria.tisweb.dmm.dtco.parser.api.model.EncodedString;
import com.solraria.tisweb.dmm.dtco.parser.api.model.NationNumeric;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VehicleRegistrationIdentification;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VehicleRegistrationNumber;

import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class VehicleRegistrationIdentificationValidator implements
    Validator<VehicleRegistrationIdentification> {

  @Setter
  private ParserContext context;

  @Override
  public VehicleRegistrationIdentification validate(VehicleRegistrationIdentification source) {
    NationNumeric vehicleRegistrationNation = source.getVehicleRegistrationNation();
    VehicleRegistrationNumber vehicleRegistrationNumber = source.getVehicleRegistrationNumber();
    EncodedString vehicleRegNumber = vehicleRegistrationNumber.getVehicleRegNumber();
    // trim removes leading and trailing characters up to and including the space, so "   " counts
    // as empty while " AB1 " does not.
    boolean vehicleRegistrationNumberIsEmpty = vehicleRegNumber.getValue().trim().isEmpty();
    // Both conditions must hold. Nation 0 with "AB123" is kept, and a nonzero nation with a blank
    // number is also kept.
    if (vehicleRegistrationNation.getValue() == 0 && vehicleRegistrationNumberIsEmpty) {
      log.debug("Validation: VehicleRegistration is not valid " + source);
      return null;
    }
    return source;
  }
}
