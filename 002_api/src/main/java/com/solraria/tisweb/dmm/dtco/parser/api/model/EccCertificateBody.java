/*
 * Holds the parsed fields of an ECC certificate body plus its raw bytes. It keeps the public key's
 * CAR in step with the holder reference, and its date getters wrap possibly null fields in
 * Optional.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.time.Instant;
import java.util.Optional;

import lombok.Data;

@Data
public class EccCertificateBody implements Serializable {
    private int certificateProfileIdentifier;

    private KeyIdentifier certificateAuthorityReference;

    private CertificateHolderAuthorisation certificateHolderAuthorisation;

    private EccPublicKey publicKey;

    private KeyIdentifier certificateHolderReference;

    private Instant certificateEffectiveDate;

    private Instant certificateExpirationDate;

    private byte[] rawData;

    public void setCertificateHolderReference(KeyIdentifier certificateHolderReference) {
        this.certificateHolderReference = certificateHolderReference;
        // The public key must be set before the holder reference, or this line throws. The key's
        // CAR is copied from the holder reference's authority key id.
        getPublicKey().setCar(certificateHolderReference.getCertificationAuthorityKid());
    }

    public Optional<Instant> getCertificateEffectiveDate() {
        return Optional.ofNullable(certificateEffectiveDate);
    }

    public Optional<Instant> getCertificateExpirationDate() {
        return Optional.ofNullable(certificateExpirationDate);
    }
}
