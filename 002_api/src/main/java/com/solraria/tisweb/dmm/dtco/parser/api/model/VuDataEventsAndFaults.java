/*
 * Holds the parsed events-and-faults block as five sub-structure references plus a signature flag;
 * Lombok generates accessors, equals, hashCode and toString.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

import lombok.Data;

@Data
public class VuDataEventsAndFaults implements Serializable, Signable
{
  private VuFaultData vuFaultData;

  private VuEventData vuEventData;

  private VuOverSpeedingControlData vuOverSpeedingControlData;

  private VuOverSpeedingEventData vuOverSpeedingEventData;

  private VuTimeAdjustmentData vuTimeAdjustmentData;

  private boolean signatureVerified;

  @Override
  public String getIdentifier()
  {
    // A fixed constant that sets this block apart from the 7623 and 7633 used by the list-based
    // classes.
    return "7603";
  }
}
