/*
 * Generation 1 condition codes, each with a numeric value and a label; getByValue turns a raw code
 * into a constant.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Possible SpecificConditions.
 */
@AllArgsConstructor
@Getter
public enum SpecificConditionTypeGen1 implements SpecificConditionType {
  RFU(0, "RFU"),
  OUT_OF_SCOPE_BEGIN(1, "Out of scope \u2014 Begin"),
  OUT_OF_SCOPE_END(2, "Out of scope \u2014 End"),
  CROSSING_NOTIFY(3, "Crossing Notify");

  public static final int RFU_RANGE_START = 4;

  private final int value;
  private final String description;

  /**
   * Exact matches win. Any other code of 4 or more maps to RFU, so 9 gives RFU, while a negative
   * code throws IllegalArgumentException.
   */
  public static SpecificConditionType getByValue(final int value) {
    for (final SpecificConditionTypeGen1 specificCondition : SpecificConditionTypeGen1.values()) {
      if (specificCondition.value == value) {
        return specificCondition;
      }
    }

    if (value >= RFU_RANGE_START) {
      return RFU;
    }

    throw new IllegalArgumentException("No SpecificConditionTypeG1 for value " + value);
  }
}
