/*
 * Serializable bean for one signable block of high-resolution speed records and whether its
 * signature was verified.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

import lombok.Data;

@Data
public class VdoHighResolutionSpeedData implements Serializable, Signable {

  private boolean signatureVerified;

  private VuHighResSpeedRecords highResSpeedRecords;

  @Override
  public String getIdentifier() {
    return "7612";
  }

}
