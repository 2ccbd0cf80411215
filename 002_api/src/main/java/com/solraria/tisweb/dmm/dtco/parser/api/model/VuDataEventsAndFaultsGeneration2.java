/*
 * Holds the events-and-faults block as five typed record lists plus a signature flag. Lombok
 * supplies accessors, equals, hashCode and toString.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class VuDataEventsAndFaultsGeneration2 implements Serializable, Signable
{
  /**
   * Each list starts empty, not null, so a block with no records of one kind still gives a usable
   * list.
   */
  private List< VuFaultRecord > vuFaultRecords = new ArrayList<>();

  private List< VuEventRecord > vuEventRecords = new ArrayList<>();

  private List< VuOverSpeedingControlData > vuOverSpeedingControlRecords = new ArrayList<>();

  private List< VuOverSpeedingEventRecord > vuOverSpeedingEventRecords = new ArrayList<>();

  private List< VuTimeAdjustmentRecord > vuTimeAdjustmentRecords = new ArrayList<>();

  /**
   * Starts false until something sets it.
   */
  private boolean signatureVerified;

  @Override
  public String getIdentifier()
  {
    return "7623";
  }
}
