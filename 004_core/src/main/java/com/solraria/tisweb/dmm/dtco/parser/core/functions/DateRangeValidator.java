/*
 * Abstract base for instant range checks: subclasses pass fixed bounds and a field name to the
 * constructor. validate returns the instant only when it lies strictly between the bounds, and
 * otherwise throws ValidationException naming the field.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.functions;

import com.solraria.tisweb.dmm.dtco.parser.api.functions.ValidationException;

import java.time.Instant;

import lombok.ToString;

@ToString
public abstract class DateRangeValidator extends RangeValidator<Instant> {

  private Instant minValue;
  private Instant maxValue;
  private String field;

  protected DateRangeValidator(Instant minValue, Instant maxValue, String field) {
    this.minValue = minValue;
    this.maxValue = maxValue;
    this.field = field;
  }

  @Override
  public Instant validate(Instant actual) throws ValidationException {
    // Both bounds are exclusive: with the epoch as minimum, the epoch itself fails and one
    // nanosecond later passes.
    if (minValue.isAfter(actual) || minValue.equals(actual)) {
      throw new ValidationException(
          String.format("Validation: %s value %s is before, or equals %s", field, actual, minValue));
    }
    if (maxValue.isBefore(actual) || maxValue.equals(actual)) {
      throw new ValidationException(
          String.format("Validation: %s value %s is after, or equals %s", field, actual, maxValue));
    }
    return actual;
  }
}
