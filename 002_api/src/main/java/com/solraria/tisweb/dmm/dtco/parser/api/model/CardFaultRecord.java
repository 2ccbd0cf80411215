/*
 * Stores one card fault's type, begin and end times and vehicle registration, with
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
public class CardFaultRecord implements Serializable {

  private EventFaultType faultType;
  private Instant faultBeginTime;
  private Instant faultEndTime;
  private VehicleRegistrationIdentification faultVehicleRegistration;

  /**
   * Both time getters replace Lombok's, so a null time comes back as an empty Optional; setters
   * and builder still take a plain Instant.
   */
  public Optional<Instant> getFaultBeginTime() {
    return Optional.ofNullable(faultBeginTime);
  }

  public Optional<Instant> getFaultEndTime() {
    return Optional.ofNullable(faultEndTime);
  }
}
