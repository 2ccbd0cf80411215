/*
 * Checks second-generation signatures and certificates. Raw r-then-s signature bytes are
 * re-encoded as DER before they go to CryptoFacade: for plain signatures through the inner
 * wrapper, and for certificates through CertificateSignatureDerEncoder.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.security.verification;

import com.solraria.tisweb.dmm.dtco.parser.api.model.SignedCertificate;
import com.solraria.tisweb.dmm.dtco.parser.core.parsers.Signature;
import com.solraria.tisweb.dmm.dtco.parser.core.security.CryptoFacade;
import com.solraria.tisweb.dmm.dtco.parser.core.security.KeyAlgorithmRelation;

import java.time.Instant;
import java.util.Arrays;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class Generation2CertificateVerifier implements CertificateVerifier<Generation2CertificateEncoder.Generation2CertificateWrapper> {

    /**
     * Missing or empty content or signature yields false, with an info log, before any DER
     * wrapping. Otherwise a null signature array would fail with an exception inside
     * getSignatureBytes instead of returning false.
     */
    @Override
    public boolean verify(KeyAlgorithmRelation keyAlgorithmRelation, Signature signature) {
        if (arrayIsNullOrEmpty(signature.getSignedContent())) {
            log.info("Missing signed content information");
            return false;
        } else if (arrayIsNullOrEmpty(signature.getSignatureBytes())) {
            log.info("Missing signature data information");
            return false;
        }

        return new CryptoFacade().verifySignatureGeneration2(keyAlgorithmRelation, new DerEncodedSignature(signature));
    }

    /**
     * Verification runs against the certificate's own signed part, with its signature in DER form
     * and the issuer key held in the wrapper.
     */
    @Override
    public boolean isGenuine(final Generation2CertificateEncoder.Generation2CertificateWrapper certificateWrapper) {
        final SignedCertificate encoded = new CertificateSignatureDerEncoder(certificateWrapper.getContent());

        return new CryptoFacade().verifyGeneration2Certificate(certificateWrapper.getPublicKey(), encoded);
    }

    /**
     * Same rule as in the first generation: no end date means expired, and the comparison with the
     * current instant is strict.
     */
    @Override
    public boolean hasExpired(final Generation2CertificateEncoder.Generation2CertificateWrapper certificateWrapper) {
        return certificateWrapper.getContent().getCertificateEndOfValidity()
                .map(i -> i.isBefore(Instant.now()))
                .orElse(true);
    }

    private boolean arrayIsNullOrEmpty(byte[] array) {
        return array == null || array.length == 0;
    }

    /**
     * Signature view whose signature bytes are DER-encoded on every call. The signed content is
     * passed through unchanged.
     */
    private class DerEncodedSignature extends Signature {

        private final Signature signature;

        public DerEncodedSignature(Signature signature) {
            this.signature = signature;
        }

        @Override
        public byte[] getSignatureBytes() {
            // raw signature is r || s, re-encoded as a DER sequence
            byte[] data = signature.getSignatureBytes();
            int length = data.length;
            // Halves are split with length / 2, so a 64-byte value gives 32-byte r and s, and an
            // odd length puts the extra byte in s.
            byte[] r = Arrays.copyOfRange(data, 0, length / 2);
            byte[] s = Arrays.copyOfRange(data, length / 2, length);
            return new DerEncoder().encode(r, s);
        }

        @Override
        public byte[] getSignedContent() {
            return signature.getSignedContent();
        }
    }

}
