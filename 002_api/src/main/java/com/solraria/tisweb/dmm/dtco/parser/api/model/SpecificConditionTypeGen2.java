/*
 * Generation 2 condition codes, which split the crossing condition into begin and end constants;
 * decoding follows the same steps as the generation 1 enum.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public enum SpecificConditionTypeGen2 implements SpecificConditionType {

  RFU(0, "RFU"),
  OUT_OF_SCOPE_BEGIN(1, "Out of scope \u2014 Begin"),
  OUT_OF_SCOPE_END(2, "Out of scope \u2014 End"),
  FERRY_TRAIN_CROSSING_BEGIN(3, "Ferry / Train crossing"),
  FERRY_TRAIN_CROSSING_END(4, "Ferry / Train crossing \u2014 End");

  /**
   * First code treated as reserved, one higher than in generation 1 because code 4 is defined
   * here.
   */
  public static final int RFU_RANGE_START = 5;

  private final int value;
  private final String description;

  /**
   * For example, 4 returns FERRY_TRAIN_CROSSING_END, 7 returns RFU and -1 throws.
   */
  public static SpecificConditionType getByValue(final int value) {
    for (final SpecificConditionTypeGen2 specificCondition : SpecificConditionTypeGen2.values()) {
      if (specificCondition.value == value) {
        return specificCondition;
      }
    }

    if (value >= RFU_RANGE_START) {
      return RFU;
    }

    throw new IllegalArgumentException("No SpecificConditionTypeG2 for value " + value);
  }

}
