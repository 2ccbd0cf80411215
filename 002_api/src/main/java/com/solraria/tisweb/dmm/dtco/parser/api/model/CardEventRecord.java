/*
 * Stores one card event's type, begin and end times and vehicle registration, with
 * Lombok-generated accessors, builder and constructors.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.time.Instant;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class CardEventRecord implements Serializable {

  private EventFaultType eventType;
  private Instant eventBeginTime;
  private Instant eventEndTime;
  private VehicleRegistrationIdentification eventVehicleRegistration;

  /**
   * Both time getters replace Lombok's, so a null time comes back as an empty Optional; setters
   * and builder still take a plain Instant.
   */
  public Optional<Instant> getEventBeginTime() {
    return Optional.ofNullable(eventBeginTime);
  }

  public Optional<Instant> getEventEndTime() {
    return Optional.ofNullable(eventEndTime);
  }
}
