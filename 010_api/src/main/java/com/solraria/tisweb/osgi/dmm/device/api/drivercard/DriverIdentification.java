/*
 * Immutable Lombok value, built via its builder, holding a driver's card identity, name, first
 * activity time and card generation.
 */
package com.solraria.tisweb.osgi.dmm.device.api.drivercard;

import com.solraria.tisweb.dmm.dtco.parser.api.model.Generation;

import java.time.Instant;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;

@Value
@Builder
@AllArgsConstructor
public class DriverIdentification {
    /**
     * Builder calls that leave id unset get a fresh random UUID; the all-args constructor uses
     * whatever id is passed.
     */
    @Builder.Default
    UUID id = UUID.randomUUID();
    String driverCardIssuer;
    String driverCardDriverId;
    String firstName;
    String lastName;
    Instant firstActivityTime;
    Generation generation;
}
