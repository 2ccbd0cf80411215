/*
 * Serializable Lombok bean that pairs a continuous-driving timestamp with a GNSS place record.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.time.Instant;
import java.util.Optional;

import lombok.Data;

@Data
public class GnssContinousDrivingRecord implements Serializable {

  private Instant timeStamp;
  private GnssPlaceRecord gnssPlaceRecord;

  /**
   * Lombok generates no getter for this field because this one exists, so a null timestamp is
   * returned as empty.
   */
  public Optional<Instant> getTimeStamp() {
    return Optional.ofNullable(this.timeStamp);
  }
}
