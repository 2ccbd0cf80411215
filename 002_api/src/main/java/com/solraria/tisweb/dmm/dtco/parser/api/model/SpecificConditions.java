/*
 * Collection of condition records, with a pointer value and a flag recording whether its signature
 * was verified.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class SpecificConditions implements Serializable, Signable {

  private int conditionPointerNewestRecord;
  private List<SpecificConditionRecord> specificConditionRecords;
  private boolean signatureVerified;

  /**
   * Fixed identifier for this Signable type.
   */
  @Override
  public String getIdentifier() {
    return "0522";
  }
}
