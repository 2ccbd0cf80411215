/*
 * Accepts odometer values from 0 to 9999999 inclusive; any value outside is replaced by -1 instead
 * of throwing.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.functions;

import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

@ToString(callSuper = true)
@Slf4j
public class OdometerValueValidator extends IntegerRangeValidator {

  public OdometerValueValidator() {
    super(9999999, 0, "Odomoter", -1);
  }

}
