/*
 * Accepts 0 to 255 locks inclusive; any other count throws a ValidationException.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.functions;

import lombok.ToString;

@ToString(callSuper = true)
public class NumberOfLocksValidator extends IntegerRangeValidator {

  public NumberOfLocksValidator() {
    super(255, 0, "Number of locks");
  }
}
