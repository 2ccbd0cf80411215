/*
 * Serializable Lombok bean for a GNSS position with its timestamp, accuracy, coordinates and
 * authentication status.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.time.Instant;
import java.util.Optional;

import lombok.Data;

@Data
public class GnssPlaceAuthRecord implements Serializable {

  private Instant timeStamp;
  private int gnssAccuracy;
  private GeoCoordinates geoCoordinates;
  private PositionAuthenticationStatus authenticationStatus;

  /**
   * Overrides the Lombok getter, while the generated setter still takes a plain Instant that may
   * be null.
   */
  public Optional<Instant> getTimeStamp() {
    return Optional.ofNullable(this.timeStamp);
  }
}
