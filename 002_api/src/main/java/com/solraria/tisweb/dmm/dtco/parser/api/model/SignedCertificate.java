/*
 * Certificate split into signature bytes and a certificate part, plus its authority reference.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

public interface SignedCertificate extends Serializable {
    byte[] getSignature();
    byte[] getCertificatePart();
    CertificationAuthorityKID getCar();
}
