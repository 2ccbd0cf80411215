/*
 * Load type constants, each carrying its numeric code and display description, with lookups by
 * code and by name.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum LoadType implements Serializable {

  UNDEFINED_LOAD_TYPE(0, "Undefined load type"),
  GOODS(1, "Goods"),
  PASSENGERS(2, "Passengers"),
  RFU(3, "RFU");

  /**
   * Codes at or above this bound are mapped to UNDEFINED_LOAD_TYPE before the constants are
   * searched.
   */
  public static final int RANGE_START = 4;
  private int value;
  private String description;

  /**
   * Looks up by numeric code: for example, 5 returns UNDEFINED_LOAD_TYPE and 2 returns PASSENGERS,
   * while negative codes match nothing and throw.
   */
  public static LoadType getByValue(int value) {
    if (value >= RANGE_START) {
      return UNDEFINED_LOAD_TYPE;
    }
    for (LoadType element : LoadType.values()) {
      if (element.getValue() == value) {
        return element;
      }
    }
    throw new IllegalArgumentException("There is no laod type for value: " + value);
  }

  /**
   * Matches the constant name ignoring case, so "goods" returns GOODS; descriptions are not
   * matched, and null or unknown names throw IllegalArgumentException.
   */
  public static LoadType getByName(String value) {
    for (LoadType element : LoadType.values()) {
      if (element.name().equalsIgnoreCase(value)) {
        return element;
      }
    }
    throw new IllegalArgumentException("There is no load type for name: " + value);
  }

}
