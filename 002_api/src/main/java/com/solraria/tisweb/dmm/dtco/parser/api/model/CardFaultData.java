/*
 * Groups fault record lists with a flag for whether their signature was verified, under a fixed
 * identifier string.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class CardFaultData implements Serializable, Signable {

  @Override
  public String getIdentifier() {
    return "0503";
  }

  private List<CardFaultDataList> cardFaultDataList;
  private boolean signatureVerified;
}
