/*
 * Signable, serializable Lombok bean, identified as 0520, combining card identification, driver
 * card holder identification and a signature flag.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

import lombok.Data;

@Data
public class Identification implements Serializable, Signable {

  @Override
  public String getIdentifier() {
    return "0520";
  }

  private CardIdentification cardIdentification;
  private DriverCardHolderIdentification driverCardHolderIdentification;
  /**
   * Stays false until a caller sets it.
   */
  private boolean signatureVerified;
}
