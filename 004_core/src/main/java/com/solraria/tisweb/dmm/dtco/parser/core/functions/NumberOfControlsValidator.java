/*
 * Accepts 0 to 20 controls inclusive; any other count throws a ValidationException.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.functions;

import lombok.ToString;

@ToString(callSuper = true)
public class NumberOfControlsValidator extends IntegerRangeValidator {

  public NumberOfControlsValidator() {
    super(20, 0, "Number of controls");
  }
}
