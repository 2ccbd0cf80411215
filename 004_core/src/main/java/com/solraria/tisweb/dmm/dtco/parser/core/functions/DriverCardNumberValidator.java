/*
 * Requires a driver card identification string of exactly 14 characters. A matching card number is
 * returned unchanged; otherwise ValidationException reports the actual length.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.functions;

import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;
import com.solraria.tisweb.dmm.dtco.parser.api.functions.ValidationException;
import com.solraria.tisweb.dmm.dtco.parser.api.functions.Validator;
import com.solraria.tisweb.dmm.dtco.parser.api.model.DriverCardNumber;

import lombok.Setter;

public class DriverCardNumberValidator implements Validator<DriverCardNumber> {
  private static final int DRIVER_IDENTIFICATION_LENGTH = 14;

  @Setter
  private ParserContext context;

  @Override
  public DriverCardNumber validate(DriverCardNumber source) throws ValidationException {
    final String identification = source.getIdentification();
    // Only the length is checked, not the characters; 13 or 15 characters fail, and a null
    // identification throws NullPointerException.
    if (identification.length() != DRIVER_IDENTIFICATION_LENGTH) {
      throw new ValidationException("Driver Card Identification has invalid length. Current length:" +
          identification.length());
    }
    return source;
  }
}
