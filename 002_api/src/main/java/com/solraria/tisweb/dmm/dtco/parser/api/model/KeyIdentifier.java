/*
 * Serializable contract for key identifiers that expose a serial number, certificate request ID,
 * authority KID and raw bytes.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

public interface KeyIdentifier extends Serializable {

  ExtendedSerialNumber getExtendedSerialNumber();

  CertificateRequestId getCertificateRequestId();

  CertificationAuthorityKID getCertificationAuthorityKid();

  byte[] getData();
}
