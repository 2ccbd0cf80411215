/*
 * Serializable Lombok bean for a GNSS position fix with timestamp, accuracy, coordinates and
 * vehicle odometer reading.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.time.Instant;
import java.util.Optional;

import lombok.Data;

@Data
public class GnssPlaceRecord implements Serializable {
  private Instant timeStamp;
  private int gnssAccuracy;
  private GeoCoordinates geoCoordinates;
  private int vehicleOdometerValue;

  /**
   * Lombok skips its own getter because this one exists, so a null timestamp becomes empty.
   */
  public Optional<Instant> getTimeStamp() {
    return Optional.ofNullable(this.timeStamp);
  }
}
