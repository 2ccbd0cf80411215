/*
 * Builds a fixed set of root public keys, each paired with its algorithm, on the first getInstance
 * call, and lets callers look them up by certification authority reference. Three first-generation
 * keys are parsed from raw key files. Two second-generation keys are taken from parsed
 * certificates. For each of those, the curve named in the key's domain parameters sets the
 * algorithm's key length, and the certificate is checked for genuineness and expiry, with a failed
 * check only logged. Any error while building surfaces from getInstance as a SecurityException.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.security;

import com.solraria.tisweb.dmm.dtco.parser.api.model.CertificationAuthorityKID;
import com.solraria.tisweb.dmm.dtco.parser.api.model.EccCertificate;
import com.solraria.tisweb.dmm.dtco.parser.api.model.EccPublicKey;
import com.solraria.tisweb.dmm.dtco.parser.api.model.PublicKey;
import com.solraria.tisweb.dmm.dtco.parser.api.model.StructureIndex;
import com.solraria.tisweb.dmm.dtco.parser.core.DataParsingException;
import com.solraria.tisweb.dmm.dtco.parser.core.parsers.DataStoreParserContext;
import com.solraria.tisweb.dmm.dtco.parser.core.parsers.DefaultParserContext;
import com.solraria.tisweb.dmm.dtco.parser.core.parsers.ParserFacade;
import com.solraria.tisweb.dmm.dtco.parser.core.security.verification.CertificateEncoderFactory;
import com.solraria.tisweb.dmm.dtco.parser.core.security.verification.CertificateVerifier;
import com.solraria.tisweb.dmm.dtco.parser.core.security.verification.CertificateVerifierFactory;
import com.solraria.tisweb.dmm.dtco.parser.core.security.verification.CertificateWrapper;
import com.solraria.tisweb.dmm.dtco.parser.core.security.verification.VerificationException;
import com.solraria.tisweb.dmm.dtco.parser.util.FileLoader;
import com.solraria.tisweb.dmm.dtco.parser.util.Pair;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.Security;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.extern.slf4j.Slf4j;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

@Slf4j
public class KeyStore {
    /**
     * Assigned only after the constructor returns, so a failed build leaves it null and the next
     * getInstance call tries again.
     */
    private static KeyStore instance;
    private Set<KeyAlgorithmRelation> keyStorage;

    private KeyStore() {
        try {
            // Registered before any key is built, so the provider is already installed when each
            // relation converts its key; adding a provider that is already installed changes
            // nothing under the JDK's rules.
            Security.addProvider(new BouncyCastleProvider());
            // Five pairs become five relations, and the set keeps a single copy of any relations
            // that are equal in key model, converted key and algorithm.
            keyStorage = Stream.of(
                    getEuropeanPublicKey(),
                    getTestEuropeanPublicKey(),
                    getTestNewEuropeanPublicKey(),
                    getEuropeanPublicKeyForGeneration2Test(),
                    getEuropeanPublicKeyForGeneration2Production()
                ).map(pkAndAlgorithm -> new KeyAlgorithmRelation(pkAndAlgorithm.getLeft(), pkAndAlgorithm.getRight()))
                .collect(Collectors.toSet());
        } catch (Exception e) {
            // Catches read errors, parse failures and unknown curve OIDs alike, so callers see one
            // exception type.
            throw new SecurityException("Key Storage could not be created", e);
        }
    }

    public static KeyStore getInstance() {
        if (instance == null) {
            instance = new KeyStore();
        }
        return instance;
    }

    /**
     * Several stored keys may share one reference, so a set is returned; when nothing matches, the
     * result is an empty set, never null.
     */
    public Set<KeyAlgorithmRelation> getKey(CertificationAuthorityKID car) {
        return this.keyStorage.stream()
                .filter(keyRelation -> {
                    PublicKey dtcoPublicKey = keyRelation.getDtcoPublicKey();
                    CertificationAuthorityKID publicKeyCar = dtcoPublicKey.getCar();
                    return publicKeyCar.equals(car);
                })
                .collect(Collectors.toSet());
    }

    private Pair<PublicKey, DtcoAlgorithm> getEuropeanPublicKey() throws Exception {
        return Pair.of(createPublicKey(FileLoader.readBytesFromFile("keys/EC_PK.bin", KeyStore.class)), new Generation1DtcoAlgorithm());
    }

    private Pair<PublicKey, DtcoAlgorithm> getTestEuropeanPublicKey() throws Exception {
        return Pair.of(createPublicKey(FileLoader.readBytesFromFile("keys/old_TEST_PK.bin", KeyStore.class)), new Generation1DtcoAlgorithm());
    }

    private Pair<PublicKey, DtcoAlgorithm> getTestNewEuropeanPublicKey() throws Exception {
        return Pair.of(createPublicKey(FileLoader.readBytesFromFile("keys/TEST_PK.bin", KeyStore.class)), new Generation1DtcoAlgorithm());
    }

    /**
     * The failure wrapped here is wrapped once more by the constructor's catch.
     */
    private PublicKey createPublicKey(byte[] pkBytes) {
        try {
            return ParserFacade.parseCompoundElement(new ByteArrayInputStream(pkBytes), "templates/publicKey.xml");
        } catch (Exception e) {
            throw new SecurityException("Could not construct public key", e);
        }
    }

    private Pair<PublicKey, DtcoAlgorithm> getEuropeanPublicKeyForGeneration2Test() throws IOException, DataParsingException {
        EccPublicKey eccPublicKey = createPublicKeyGeneration2("keys/EC_PK_GEN2_TEST.cert");
        return Pair.of(eccPublicKey, getGeneration2DtcoAlgorithm(eccPublicKey));
    }

    private Pair<PublicKey, DtcoAlgorithm> getEuropeanPublicKeyForGeneration2Production() throws IOException, DataParsingException {
        EccPublicKey eccPublicKey = createPublicKeyGeneration2("keys/ERCA_Gen2_Root_Certificate.bin");
        return Pair.of(eccPublicKey, getGeneration2DtcoAlgorithm(eccPublicKey));
    }

    /**
     * For example, domain parameters naming 1.3.132.0.34 resolve to SECP384R1, giving an algorithm
     * of length 384; an OID not listed in OidParams throws IllegalArgumentException.
     */
    private Generation2DtcoAlgorithm getGeneration2DtcoAlgorithm(EccPublicKey eccPublicKey) {
        Asn1Reader asn1Reader = new Asn1Reader(eccPublicKey.getDomainParameters());
        ASN1ObjectIdentifier oid = asn1Reader.getObjectIdentifier();
        int keyLength = OidParams.getByOid(oid.toString()).getKeySize();
        return new Generation2DtcoAlgorithm(keyLength);
    }

    private EccPublicKey createPublicKeyGeneration2(String path) throws IOException, DataParsingException {
        // The context is initialised before parsing because the certificate template is parsed
        // against it.
        DataStoreParserContext context = new DataStoreParserContext(new DefaultParserContext());
        context.init();
        byte[] certData = FileLoader.readBytesFromFile(path, KeyStore.class);
        EccCertificate cert = ParserFacade.parseCompoundElement(new ByteArrayInputStream(certData), "templates/generation2Certificate.xml", context);

        EccPublicKey publicKey = cert.getCertificateBody().getPublicKey();
        CertificationAuthorityKID publicKeyCar = cert.getCertificateBody()
                .getCertificateAuthorityReference()
                .getCertificationAuthorityKid();
        // The key is tagged with the certificate's authority reference because getKey matches
        // stored keys on that value.
        publicKey.setCar(publicKeyCar);
        // This relation is built only to encode the certificate for the check below and is then
        // discarded; the constructor builds its own.
        KeyAlgorithmRelation keyAlgorithmRelation = new KeyAlgorithmRelation(publicKey, getGeneration2DtcoAlgorithm(publicKey));

        // A failed check only logs a warning; the key is still returned
        try {
            CertificateVerifier certificateVerifier = new CertificateVerifierFactory()
                    .createFor(StructureIndex.GEN_2);
            CertificateWrapper certificateWrapper = new CertificateEncoderFactory().createFor(StructureIndex.GEN_2)
                    .encode(keyAlgorithmRelation, cert);
            // Both conditions must hold; when the certificate is not genuine, expiry is never
            // checked.
            boolean isVerified = certificateVerifier.isGenuine(certificateWrapper) && !certificateVerifier.hasExpired(certificateWrapper);
            if (!isVerified) {
                log.warn(String.format("Certificate %s is no longer valid", path));
            }
        } catch (VerificationException e) {
            // Only VerificationException is caught here; any other exception reaches the
            // constructor and stops the whole build.
            log.warn(String.format("Certificate %s could not be verified", path));
        }
        // The key is returned whatever the check found.
        return cert.getCertificateBody().getPublicKey();
    }
}
