/*
 * Mutable holder for the fields of a certificate, with Lombok generating accessors, equality and
 * toString; the end of validity may be absent.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.time.Instant;
import java.util.Optional;

import lombok.Data;

@Data
public class SimpleCertificateContent implements Serializable, CertificateContent {

  private int certificateProfileIdentifier;
  private KeyIdentifier certificateAuthorityReference;
  private CertificateHolderAuthorisation certificateHolderAuthorisation;
  private Instant certificateEndOfValidity;
  private KeyIdentifier certificateHolderReference;
  private PublicKey publicKey;

  /**
   * Replaces Lombok's getter so that a null end date comes back as an empty Optional; the setter
   * still takes a plain Instant.
   */
  @Override
  public Optional<Instant> getCertificateEndOfValidity() {
    return Optional.ofNullable(certificateEndOfValidity);
  }
}
