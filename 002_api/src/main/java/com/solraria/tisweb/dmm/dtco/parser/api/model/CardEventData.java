/*
 * Groups event record lists with a flag for whether their signature was verified, under a fixed
 * identifier string.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class CardEventData implements Serializable, Signable {

  @Override
  public String getIdentifier() {
    return "0502";
  }

  private List<CardEventDataList> cardEventDataList;
  private boolean signatureVerified;
}
