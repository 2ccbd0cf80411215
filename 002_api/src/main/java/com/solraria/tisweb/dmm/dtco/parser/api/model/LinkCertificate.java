/*
 * Elementary file content, identified as C109, wrapping a single ECC certificate in a Lombok bean.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import lombok.Data;

/**
 * ECC Link Certificate
 */

@Data
public class LinkCertificate implements ElementaryFileContent {

  @Override
  public String getIdentifier() {
    return "C109";
  }

  private EccCertificate certificate;

}
