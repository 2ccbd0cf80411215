/*
 * Prepares a second-generation certificate for verification without any decryption. It only
 * requires that both the public key and the certificate are of the ECC model types, then pairs
 * them in a wrapper that the second-generation verifier uses directly.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.security.verification;

import com.solraria.tisweb.dmm.dtco.parser.api.model.EccCertificate;
import com.solraria.tisweb.dmm.dtco.parser.api.model.EccPublicKey;
import com.solraria.tisweb.dmm.dtco.parser.api.model.SignedCertificate;
import com.solraria.tisweb.dmm.dtco.parser.core.security.KeyAlgorithmRelation;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

public class Generation2CertificateEncoder implements CertificateEncoder<Generation2CertificateEncoder.Generation2CertificateWrapper> {

    @Override
    public Generation2CertificateWrapper encode(KeyAlgorithmRelation publicKey, SignedCertificate signedCertificate) throws VerificationException {
        // Either type mismatch fails here with a VerificationException, so the cast below cannot
        // fail.
        if (!(publicKey.getDtcoPublicKey() instanceof EccPublicKey) || !(signedCertificate instanceof EccCertificate)) {
            throw new VerificationException("Public key and certificate are not eligible for ecc algorithms");
        }

        return new Generation2CertificateWrapper((EccCertificate) signedCertificate, publicKey);
    }

    /**
     * Exposes the certificate itself as the content. Because the getter satisfies
     * CertificateWrapper.getContent, EccCertificate has to be a CertificateContent as well as a
     * SignedCertificate.
     */
    @RequiredArgsConstructor
    static class Generation2CertificateWrapper implements CertificateWrapper {

        @Getter
        private final EccCertificate content;
        @Getter
        private final KeyAlgorithmRelation publicKey;

    }
}
