/*
 * Recovers a first-generation certificate whose signature carries part of the certificate in
 * recoverable form. The signature is decrypted with the issuer key, and the 128 recovered bytes
 * are checked for a fixed first and last byte, then split into a content part and a hash. That
 * content part is joined with the certificate's plain part and parsed through an XML template. The
 * wrapper keeps the parsed content, the raw joined bytes and the recovered hash, so that the
 * matching verifier can later compare the hash against the raw bytes.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.security.verification;

import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;
import com.solraria.tisweb.dmm.dtco.parser.api.model.CertificateContent;
import com.solraria.tisweb.dmm.dtco.parser.api.model.SignedCertificate;
import com.solraria.tisweb.dmm.dtco.parser.api.model.SimpleCertificateContent;
import com.solraria.tisweb.dmm.dtco.parser.core.DataParsingException;
import com.solraria.tisweb.dmm.dtco.parser.core.parsers.DefaultParserContext;
import com.solraria.tisweb.dmm.dtco.parser.core.parsers.ParserFacade;
import com.solraria.tisweb.dmm.dtco.parser.core.security.CryptoFacade;
import com.solraria.tisweb.dmm.dtco.parser.core.security.DtcoAlgorithm;
import com.solraria.tisweb.dmm.dtco.parser.core.security.KeyAlgorithmRelation;
import com.solraria.tisweb.dmm.dtco.parser.util.ByteUtil;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

public class Generation1CertificateEncoder implements CertificateEncoder<Generation1CertificateEncoder.Generation1CertificateWrapper> {

    /**
     * Holds the fields of the decrypted signature block. The setters are private, so instances
     * come only from of().
     */
    @Setter(AccessLevel.PRIVATE)
    public static class PartialRecoveryCertificate {

        public static final int RECOVERED_CERTIFICATE_LENGTH = 128;
        public static final byte SIGNATURE_PREFIX = 0x6A;
        public static final byte SIGNATURE_APPENDIX = (byte) 0xBC;

        /**
         * The 22 subtracted bytes are the 1 prefix byte, the 20 hash bytes and the 1 appendix
         * byte, which leaves 106 bytes of certificate content.
         */
        public static final int CERTIFICATE_PART_LENGTH = RECOVERED_CERTIFICATE_LENGTH - 22;
        public static final int HASH_LENGTH = 20;

        private byte prefix;
        @Getter
        private byte[] certContent;
        @Getter
        private byte[] hash;
        private byte appendix;

        /**
         * Returns empty, rather than throwing, for null input, a length other than 128, or a wrong
         * first or last marker byte. The caller turns empty into a VerificationException.
         */
        public static Optional<PartialRecoveryCertificate> of(byte[] recoveredBytes) {
            if (recoveredBytes == null || RECOVERED_CERTIFICATE_LENGTH != recoveredBytes.length) {
                return Optional.empty();
            }

            byte prefix = recoveredBytes[0];
            if (prefix != SIGNATURE_PREFIX) {
                return Optional.empty();
            }

            byte appendix = recoveredBytes[recoveredBytes.length - 1];
            if (appendix != SIGNATURE_APPENDIX) {
                return Optional.empty();
            }

            return createPartialRecoveryCertificate(recoveredBytes, prefix, appendix);
        }

        private static Optional<PartialRecoveryCertificate> createPartialRecoveryCertificate(byte[] recoveredBytes, byte prefix, byte appendix) {
            final PartialRecoveryCertificate result = new PartialRecoveryCertificate();

            result.setPrefix(prefix);
            result.setAppendix(appendix);

            // layout: prefix | certificate part | hash | appendix
            result.setCertContent(Arrays.copyOfRange(recoveredBytes, 1, PartialRecoveryCertificate.CERTIFICATE_PART_LENGTH + 1));
            result.setHash(Arrays.copyOfRange(recoveredBytes, PartialRecoveryCertificate.CERTIFICATE_PART_LENGTH + 1, RECOVERED_CERTIFICATE_LENGTH - 1));

            return Optional.of(result);
        }

    }

    /**
     * Recovery happens in two steps, and each failure becomes a VerificationException. First the
     * decrypted block is checked, then the joined content is parsed. The recovered part has to
     * come first in the byte order that is parsed.
     */
    @Override
    public Generation1CertificateWrapper encode(KeyAlgorithmRelation publicKey, SignedCertificate signedCertificate) throws VerificationException {
        // The public key here is the issuer's key. The signature is decrypted, not verified, so
        // that its embedded content and hash can be read.
        byte[] recoveredBytes = new CryptoFacade().decrypt(publicKey, signedCertificate.getSignature());

        Optional<PartialRecoveryCertificate> optRecoveredCertificatePart = PartialRecoveryCertificate.of(recoveredBytes);
        if (!optRecoveredCertificatePart.isPresent()) {
            throw new VerificationException("Could not recover with PK: " + publicKey.getDtcoPublicKey().getCar());
        }

        PartialRecoveryCertificate recoveredCertificatePart = optRecoveredCertificatePart.get();
        Optional<RecoveryCertificate> optRecoveredCertificate = RecoveryCertificate.from(recoveredCertificatePart.getCertContent(),
                signedCertificate.getCertificatePart(),
                publicKey.getAlgorithm());
        if (!optRecoveredCertificate.isPresent()) {
            throw new VerificationException("Could not recover content for certificate: " + signedCertificate.getCar());
        }


        // The same partial block as recoveredCertificatePart is passed on, so the verifier
        // compares against the hash that came out of this decryption.
        return new Generation1CertificateWrapper(optRecoveredCertificate.get(), optRecoveredCertificatePart.get(), publicKey);
    }

    /**
     * Ties the parsed certificate, the decrypted block and the decoding key together for the
     * first-generation verifier.
     */
    @RequiredArgsConstructor
    public static class Generation1CertificateWrapper implements CertificateWrapper {

        @Getter
        private final RecoveryCertificate recoveryCertificate;
        @Getter
        private final PartialRecoveryCertificate partialRecoveryCertificate;
        @Getter
        private final KeyAlgorithmRelation publicKey;

        @Override
        public CertificateContent getContent() {
            return recoveryCertificate.getContent();
        }
    }

    /**
     * Parsed result of the recovered content joined with the plain part. rawContent keeps the
     * exact bytes that were parsed, for the hash check, and dtcoAlgorithm supplies both the card
     * structure used for parsing and the hash algorithm used later.
     */
    @Slf4j
    @Getter
    @AllArgsConstructor(access = AccessLevel.PRIVATE)
    public static class RecoveryCertificate {
        public static final String CERTIFICATE_CONTENT_XML_TEMPLATE = "templates/certificateContent.xml";
        private CertificateContent content;
        private byte[] rawContent;
        private DtcoAlgorithm dtcoAlgorithm;

        /**
         * The parser context needs the structureIndex entry before parsing, so that the template
         * reads the bytes for the right card generation. A parse failure is logged and turned into
         * empty.
         */
        public static Optional<RecoveryCertificate> from(byte[] retrievedPart, byte[] plainPart, DtcoAlgorithm dtcoAlgorithm) {
            try {
                byte[] rawContent = ByteUtil.concat(retrievedPart, plainPart);

                ParserContext context = new DefaultParserContext();
                context.put("structureIndex", dtcoAlgorithm.getCardStructure());
                SimpleCertificateContent content = ParserFacade.parseCompoundElement(
                        new ByteArrayInputStream(rawContent), RecoveryCertificate.CERTIFICATE_CONTENT_XML_TEMPLATE, context);

                return Optional.of(new RecoveryCertificate(content, rawContent, dtcoAlgorithm));
            } catch (DataParsingException e) {
                log.error("Could not parse certificate content", e);

                return Optional.empty();
            }
        }
    }

}
