/*
 * Checks first-generation signatures and certificates through CryptoFacade. It takes the wrapper
 * produced by the first-generation encoder as input for the certificate checks.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.security.verification;

import com.solraria.tisweb.dmm.dtco.parser.core.parsers.Signature;
import com.solraria.tisweb.dmm.dtco.parser.core.security.CryptoFacade;
import com.solraria.tisweb.dmm.dtco.parser.core.security.KeyAlgorithmRelation;

import java.time.Instant;

public class Generation1CertificateVerifier implements CertificateVerifier<Generation1CertificateEncoder.Generation1CertificateWrapper> {

    @Override
    public boolean verify(KeyAlgorithmRelation keyAlgorithmRelation, Signature signature) {
        return new CryptoFacade().verifySignatureGeneration1(keyAlgorithmRelation, signature);
    }

    /**
     * A certificate counts as genuine when the hash of its raw joined bytes, computed with the
     * certificate's algorithm, matches the 20-byte hash recovered from the signature block.
     */
    @Override
    public boolean isGenuine(final Generation1CertificateEncoder.Generation1CertificateWrapper certificateWrapper) {
        final Generation1CertificateEncoder.RecoveryCertificate certificate = certificateWrapper.getRecoveryCertificate();
        return new CryptoFacade().verifyHash(certificate.getDtcoAlgorithm(), certificate.getRawContent(),
                certificateWrapper.getPartialRecoveryCertificate().getHash());
    }

    /**
     * A missing end-of-validity date counts as expired. A date exactly equal to now does not count
     * as expired, because isBefore is strict.
     */
    @Override
    public boolean hasExpired(final Generation1CertificateEncoder.Generation1CertificateWrapper certificateWrapper) {
        return certificateWrapper.getContent().getCertificateEndOfValidity()
                .map(i -> i.isBefore(Instant.now()))
                .orElse(true);
    }
}
