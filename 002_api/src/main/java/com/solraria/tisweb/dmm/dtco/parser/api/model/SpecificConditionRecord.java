/*
 * One timed entry that pairs an instant with a condition type; SpecificConditions holds a list of
 * these.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.time.Instant;
import java.util.Optional;

import lombok.Data;

@Data
public class SpecificConditionRecord implements Serializable {

  private Instant entryTime;
  private SpecificConditionType specificConditionType;

  /**
   * A null entry time yields an empty Optional.
   */
  public Optional<Instant> getEntryTime() {
    return Optional.ofNullable(entryTime);
  }
}
