/*
 * Wraps an ECC certificate body and its signature, and answers each certificate interface getter
 * by delegating to the body. The overriding getters therefore need certificateBody to be set
 * first, or they throw a NullPointerException.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.time.Instant;
import java.util.Optional;

import lombok.Data;

@Data
public class EccCertificate implements SignedCertificate, CertificateContent {

    private EccCertificateBody certificateBody;

    private byte[] signature;

    @Override
    public byte[] getCertificatePart() {
        return certificateBody.getRawData();
    }

    @Override
    public CertificationAuthorityKID getCar() {
        // The CAR is the key id nested inside the authority reference, so that reference must also
        // be non-null.
        return certificateBody.getCertificateAuthorityReference().getCertificationAuthorityKid();
    }

    @Override
    public int getCertificateProfileIdentifier() {
        return certificateBody.getCertificateProfileIdentifier();
    }

    @Override
    public KeyIdentifier getCertificateAuthorityReference() {
        return certificateBody.getCertificateAuthorityReference();
    }

    @Override
    public CertificateHolderAuthorisation getCertificateHolderAuthorisation() {
        return certificateBody.getCertificateHolderAuthorisation();
    }

    @Override
    public Optional<Instant> getCertificateEndOfValidity() {
        // End of validity is the body's expiration date, and it is empty when no expiration date
        // was set.
        return certificateBody.getCertificateExpirationDate();
    }

    @Override
    public KeyIdentifier getCertificateHolderReference() {
        return certificateBody.getCertificateHolderReference();
    }

    @Override
    public PublicKey getPublicKey() {
        return certificateBody.getPublicKey();
    }

}
