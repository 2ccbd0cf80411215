/*
 * Signable holder for one configuration length value and the result of its signature check.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

import lombok.Data;

@Data
public class VUConfiguration implements Serializable, Signable {

  private int vuConfigurationLengthRange;
  private boolean signatureVerified;

  @Override
  public String getIdentifier() {
    return "0540";
  }
}
