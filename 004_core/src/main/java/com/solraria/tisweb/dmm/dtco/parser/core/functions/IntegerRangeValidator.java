/*
 * Base class for integer range checks, where subclasses fix a maximum, minimum, field name and
 * interval type. Out-of-range input either throws a ValidationException or, when a fallback value
 * is configured, is replaced by that fallback.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.functions;

import com.solraria.tisweb.dmm.dtco.parser.api.functions.ValidationException;

import java.util.Optional;
import java.util.function.BiFunction;

import lombok.ToString;

@ToString(onlyExplicitlyIncluded = true)
public abstract class IntegerRangeValidator extends RangeValidator<Integer> {

  /**
   * The first word of each constant governs the upper bound and the second the lower bound, so
   * OPEN_CLOSE with min 0 and max 10 accepts 0 to 9.
   */
  protected enum IntervalType {
    OPEN_OPEN(
        (max, actual) -> actual < max,
        (min, actual) -> actual > min
    ),
    OPEN_CLOSE(
        (max, actual) -> actual < max,
        (min, actual) -> actual >= min
    ),
    CLOSE_OPEN(
        (max, actual) -> actual <= max,
        (min, actual) -> actual > min
    ),
    CLOSE_CLOSE(
        (max, actual) -> actual <= max,
        (min, actual) -> actual >= min
    );

    /**
     * Both comparators take the bound first and the actual value second.
     */
    private BiFunction<Integer, Integer, Boolean> upperRangeComparator;
    private BiFunction<Integer, Integer, Boolean> lowerRangeComparator;

    IntervalType(BiFunction<Integer, Integer, Boolean> upperRangeComparator,
        BiFunction<Integer, Integer, Boolean> lowerRangeComparator) {
      this.upperRangeComparator = upperRangeComparator;
      this.lowerRangeComparator = lowerRangeComparator;
    }
  }

  @ToString.Include
  private Optional<Integer> optionalValue = Optional.empty();
  @ToString.Include
  private int maxValue;
  @ToString.Include
  private int minValue;
  @ToString.Include
  private IntervalType type;
  @ToString.Include
  private String field;

  /**
   * Defaults to CLOSE_CLOSE with no fallback, so both bounds are inclusive and any violation
   * throws.
   */
  protected IntegerRangeValidator(int maxValue, int minValue, String field) {
    this.maxValue = maxValue;
    this.type = IntervalType.CLOSE_CLOSE;
    this.minValue = minValue;
    this.field = field;
  }

  protected IntegerRangeValidator(int maxValue, int minValue, String field, int optionalValue) {
    this(maxValue, minValue, field);
    this.optionalValue = Optional.of(optionalValue);
  }

  protected IntegerRangeValidator(int maxValue, int minValue, String field, IntervalType type) {
    this(maxValue, minValue, field);
    this.type = type;
  }

  protected IntegerRangeValidator(int maxValue, int minValue, String field, int optionalValue,
      IntervalType type) {
    // Chains through the fallback constructor first, then overrides the CLOSE_CLOSE default set
    // there.
    this(maxValue, minValue, field, optionalValue);
    this.type = type;
  }

  @Override
  public Integer validate(Integer source) throws ValidationException {

    // The upper bound is tested before the lower one. A null source fails with a
    // NullPointerException when the comparator unboxes it.
    if (!type.upperRangeComparator.apply(maxValue, source)) {
      return optionalValue.orElseThrow(
          () -> new ValidationException(
              String.format("Validation: %s value %d is bigger then maximum", field, source)));
    }
    // With the odometer subclass, -5 fails here and returns the fallback -1 instead of throwing.
    if (!type.lowerRangeComparator.apply(minValue, source)) {
      return optionalValue.orElseThrow(
          () -> new ValidationException(
              String.format("Validation: %s value %d is lower then minimum", field, source)));
    }
    return source;
  }
}
