/*
 * Accepts GNSS accuracy values from 0 to 100 inclusive through the inherited range check, and
 * throws a ValidationException for anything outside, such as 101.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.functions;

import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;

import lombok.Setter;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

@ToString(callSuper = true)
@Slf4j
public class GnssAccuracyValidator extends IntegerRangeValidator {

  public GnssAccuracyValidator() {
    super(100, 0, "GnssAccuracy");
  }

  @Setter
  private ParserContext context;

}
