/*
 * Signable Lombok bean, identified as 0524, holding continuous-driving GNSS data and a
 * signature-verified flag.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import lombok.Data;

@Data
public class GnssPlaces implements Signable {

  @Override
  public String getIdentifier() {
    return "0524";
  }

  /**
   * Created eagerly so a new instance starts with a non-null value.
   */
  private GnssContinousDriving gnssContinousDriving = new GnssContinousDriving();

  private boolean signatureVerified;
}
