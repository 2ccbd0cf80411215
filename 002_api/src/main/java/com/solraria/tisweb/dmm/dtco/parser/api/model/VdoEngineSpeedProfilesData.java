/*
 * Serializable bean for one signable block of engine speed profiles, holding its verification
 * flag, profile borders and profiles.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class VdoEngineSpeedProfilesData implements Serializable, Signable {

  private boolean signatureVerified;

  private List<Integer> revolutionProfileBorders;

  private VuRevolutionProfiles revolutionProfiles;

  @Override
  public String getIdentifier() {
    return "7613";
  }

}
