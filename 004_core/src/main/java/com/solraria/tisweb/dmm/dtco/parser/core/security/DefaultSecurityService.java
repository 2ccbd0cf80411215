/*
 * Resolves the certification paths of a data file into usable keys and checks signatures with
 * them, using the KeyStore to find starting keys by a certificate's CAR. For each path, the
 * authority certificate is opened with the first store key that succeeds. The public key inside it
 * then opens the equipment certificate, and the equipment key is paired with the store key's
 * algorithm into an AuthenticationPath. Paths failing at either step are logged and dropped
 * instead of failing the whole call. Verifiers and encoders are created fresh from factories
 * chosen by card structure.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.security;

import com.solraria.tisweb.dmm.dtco.parser.api.model.CertificateContent;
import com.solraria.tisweb.dmm.dtco.parser.api.model.CertificationPath;
import com.solraria.tisweb.dmm.dtco.parser.api.model.DtcoDataFile;
import com.solraria.tisweb.dmm.dtco.parser.api.model.SignedCertificate;
import com.solraria.tisweb.dmm.dtco.parser.core.parsers.Signature;
import com.solraria.tisweb.dmm.dtco.parser.core.security.verification.CertificateEncoder;
import com.solraria.tisweb.dmm.dtco.parser.core.security.verification.CertificateEncoderFactory;
import com.solraria.tisweb.dmm.dtco.parser.core.security.verification.CertificateVerifier;
import com.solraria.tisweb.dmm.dtco.parser.core.security.verification.CertificateVerifierFactory;
import com.solraria.tisweb.dmm.dtco.parser.core.security.verification.CertificateWrapper;
import com.solraria.tisweb.dmm.dtco.parser.core.security.verification.VerificationException;
import com.solraria.tisweb.dmm.dtco.parser.util.Pair;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@AllArgsConstructor
public class DefaultSecurityService {

    /**
     * Source of starting keys, looked up by a certificate's CAR; it is only read here.
     */
    private KeyStore keyStore;

    /**
     * True only when every signature verifies against the card key. An empty list yields true, and
     * checking stops at the first failure.
     */
    public boolean isSignatureValid(List<Signature> signatures, KeyAlgorithmRelation cardPublicKey) {
        return signatures.stream().allMatch(isSignatureValidPredicate(cardPublicKey));
    }

    @SuppressWarnings("squid:S2445")
    private Predicate<Signature> isSignatureValidPredicate(KeyAlgorithmRelation cardPublicKey) {
        // A verifier is built for each signature from the key's card structure, so the key decides
        // which generation's rules apply.
        return signature -> {
            CertificateVerifier certificateVerifier = new CertificateVerifierFactory()
                    .createFor(cardPublicKey.getCardStructure());

            return certificateVerifier.verify(cardPublicKey, signature);
        };
    }

    /**
     * Paths whose keys or certificates cannot be resolved are left out, so the result may be
     * shorter than the input or empty; its order follows the input. A null file, null path list or
     * null element throws NullPointerException.
     */
    public List<AuthenticationPath> retrieveCertificationData(DtcoDataFile dtcoDataFile) {
        Objects.requireNonNull(dtcoDataFile, "Dtco data cannot be null");
        Objects.requireNonNull(dtcoDataFile.getCertificationPath(), "Certification path cannot be null");
        return dtcoDataFile.getCertificationPath().stream().map(this::retrieveCertificationData)
                .filter(Optional::isPresent).map(Optional::get)
                .collect(Collectors.toList());
    }

    private Optional<AuthenticationPath> retrieveCertificationData(CertificationPath certificationPath) {
        Objects.requireNonNull(certificationPath, "Certification path cannot be null");
        Objects.requireNonNull(certificationPath.getAuthorityCertificate(), "Ca Certificate cannot be null");
        Objects.requireNonNull(certificationPath.getEquipmentCertificate(), "Equipment Certificate cannot be null");

        SignedCertificate authorityCertificate = certificationPath.getAuthorityCertificate();
        // Opens the authority certificate with a store key matching its CAR. Without one, the
        // whole path is dropped.
        Optional<Pair<KeyAlgorithmRelation, CertificateWrapper>> authorityCertificateContentOptional = findPublicKey(authorityCertificate);

        if (!authorityCertificateContentOptional.isPresent()) {
            log.info("Could not verify public key. Probably CA certificate is invalid.");
            return Optional.empty();
        }

        Pair<KeyAlgorithmRelation, CertificateWrapper> authorityCertificateContent = authorityCertificateContentOptional.get();
        KeyAlgorithmRelation retrievalKey = authorityCertificateContent.getLeft();

        CertificateContent retrievedAuthorityCertificateContent = authorityCertificateContent.getRight().getContent();
        // The authority certificate's own public key opens the equipment certificate, but it
        // reuses the store key's algorithm rather than carrying one of its own.
        KeyAlgorithmRelation caPublicKey = new KeyAlgorithmRelation(retrievedAuthorityCertificateContent.getPublicKey(),
                retrievalKey.getAlgorithm());

        SignedCertificate signedCardCertificate = certificationPath.getEquipmentCertificate();

        try {
            // A failure here is logged with both CAR values, and the path is dropped.
            CertificateWrapper equipmentCertificateContent = retrieveCertificate(caPublicKey, signedCardCertificate);
            return Optional
                    .of(buildAlgorithmPath(equipmentCertificateContent, authorityCertificateContent.getRight(), retrievalKey.getAlgorithm()));
        } catch (VerificationException e) {
            log.info("Could not retrieve certificate {} with public key {}", signedCardCertificate.getCar(),
                    caPublicKey.getDtcoPublicKey().getCar());
        }

        return Optional.empty();
    }

    /**
     * The equipment key is also paired with the store key's algorithm, so the whole path shares
     * one DtcoAlgorithm.
     */
    private AuthenticationPath buildAlgorithmPath(CertificateWrapper equipmentCertificate,
            CertificateWrapper authorityCertificate, DtcoAlgorithm algorithm) {

        KeyAlgorithmRelation keyAlgorithmRelation = new KeyAlgorithmRelation(equipmentCertificate.getContent().getPublicKey(), algorithm);
        return new AuthenticationPath(keyAlgorithmRelation, equipmentCertificate, authorityCertificate);
    }

    /**
     * Tries each store key in the set's iteration order and returns the first one that opens the
     * certificate, together with the result. Keys that fail are only logged.
     */
    private Optional<Pair<KeyAlgorithmRelation, CertificateWrapper>> findPublicKey(SignedCertificate signedCertificate) {
        Set<KeyAlgorithmRelation> publicKeys = keyStore.getKey(signedCertificate.getCar());

        for (KeyAlgorithmRelation publicKey : publicKeys) {
            CertificateWrapper retrievedCertificate = null;
            try {
                retrievedCertificate = retrieveCertificate(publicKey, signedCertificate);
            } catch (VerificationException e) {
                log.info("Could not retrieve certificate {} with public key {}", signedCertificate.getCar(),
                        publicKey.getDtcoPublicKey().getCar());
            }

            if (retrievedCertificate != null) {
                return Optional.of(Pair.of(publicKey, retrievedCertificate));
            }
        }

        return Optional.empty();
    }

    /**
     * The encoder is chosen by the key's card structure and throws VerificationException when this
     * key cannot produce the certificate.
     */
    private CertificateWrapper retrieveCertificate(KeyAlgorithmRelation publicKey, SignedCertificate signedCertificate)
            throws VerificationException {
        CertificateEncoder certificateEncoder = new CertificateEncoderFactory().createFor(publicKey.getCardStructure());
        return certificateEncoder.encode(publicKey, signedCertificate);
    }

    /**
     * Chooses the verifier from the certificate's own public key and turns a not-genuine result
     * into VerificationException, so a normal return means success.
     */
    public void verifyCertificate(CertificateWrapper certificateWrapper) throws VerificationException {
        CertificateVerifier certificateVerifier = new CertificateVerifierFactory()
                .createFor(certificateWrapper.getPublicKey().getCardStructure());

        boolean genuine = certificateVerifier.isGenuine(certificateWrapper);
        if (!genuine) {
            throw new VerificationException("Certificate is not genuine!");
        }
    }
}
