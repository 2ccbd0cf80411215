/*
 * Same shape as the unversioned record: a timestamp plus a GNSS place record, as a serializable
 * Lombok bean.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.time.Instant;
import java.util.Optional;

import lombok.Data;

@Data
public class GnssContinousDrivingRecordV2 implements Serializable {

  private Instant timeStamp;
  private GnssPlaceRecord gnssPlaceRecord;

  /**
   * Returns Optional.empty() rather than null when no timestamp was set.
   */
  public Optional<Instant> getTimeStamp() {
    return Optional.ofNullable(this.timeStamp);
  }
}
