/*
 * Lombok data holder implementing SignedCertificate with signature bytes, certificate bytes and
 * the authority reference.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import lombok.Data;

@Data
public class SignedCertificateGeneration1 implements SignedCertificate {
    private byte[] signature;
    private byte[] certificatePart;
    private CertificationAuthorityKID car;
}
