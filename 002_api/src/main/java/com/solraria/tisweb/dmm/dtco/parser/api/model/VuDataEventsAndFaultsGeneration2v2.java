/*
 * Holds the same five record lists and signature flag as VuDataEventsAndFaultsGeneration2, with
 * Lombok-generated accessors. Only the identifier string differs.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class VuDataEventsAndFaultsGeneration2v2 implements Serializable, Signable
{
  private List< VuFaultRecord > vuFaultRecords = new ArrayList<>();

  private List< VuEventRecord > vuEventRecords = new ArrayList<>();

  /**
   * The element type is VuOverSpeedingControlData, the same type the single-object class holds,
   * not a separate record type.
   */
  private List< VuOverSpeedingControlData > vuOverSpeedingControlRecords = new ArrayList<>();

  private List< VuOverSpeedingEventRecord > vuOverSpeedingEventRecords = new ArrayList<>();

  private List< VuTimeAdjustmentRecord > vuTimeAdjustmentRecords = new ArrayList<>();

  private boolean signatureVerified;

  @Override
  public String getIdentifier()
  {
    // This constant alone tells this class apart from the Generation2 one, whose fields match.
    return "7633";
  }
}
