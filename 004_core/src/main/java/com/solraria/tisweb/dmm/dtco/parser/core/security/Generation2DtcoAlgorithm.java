/*
 * Generation 2 rules: ECDSA keys rebuilt from a named curve and an encoded point, SHA1 for
 * hashing, and a signature algorithm chosen by key length, all through the BC provider. The curve
 * comes from the object identifier in the key's domain parameters. It is looked up in the
 * TeleTrusT table first and the SEC table second.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.security;

import com.solraria.tisweb.dmm.dtco.parser.api.model.DerTaggedObject;
import com.solraria.tisweb.dmm.dtco.parser.api.model.EccPublicKey;
import com.solraria.tisweb.dmm.dtco.parser.api.model.PublicKeyType;
import com.solraria.tisweb.dmm.dtco.parser.api.model.StructureIndex;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.sec.SECNamedCurves;
import org.bouncycastle.asn1.teletrust.TeleTrusTNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.jce.spec.ECParameterSpec;
import org.bouncycastle.jce.spec.ECPublicKeySpec;
import org.bouncycastle.math.ec.ECPoint;

public class Generation2DtcoAlgorithm implements DtcoAlgorithm {

    private final DtcoAlgorithmDetails hashDetails = new DtcoAlgorithmDetails("SHA1", "BC");
    private final DtcoAlgorithmDetails keySpec = new DtcoAlgorithmDetails("ECDSA", "BC");
    /**
     * Fixed at construction but checked only when getSignatureAlgorithm runs, so an unsupported
     * length fails then, not here.
     */
    private final int keyLength;

    public Generation2DtcoAlgorithm(int keyLength) {
        this.keyLength = keyLength;
    }

    @Override
    public DtcoAlgorithmDetails getHashAlgorithm() {
        return hashDetails;
    }

    @Override
    public DtcoAlgorithmDetails getSignatureAlgorithm() {
        // For example, 384 selects SHA384withECDSA, while 521 reuses SHA512withECDSA. A length
        // with no entry throws IllegalArgumentException.
        return SignatureDetails.getByAlgorithmLength(keyLength).getDetails();
    }

    @Override
    public PublicKey getPublicKey(com.solraria.tisweb.dmm.dtco.parser.api.model.PublicKey dtcoPublicKey) {
        // Only ECC keys are accepted; any other type throws IllegalArgumentException.
        if (PublicKeyType.ECC.equals(dtcoPublicKey.getType())) {
            return createPublicKey((EccPublicKey) dtcoPublicKey);
        } else {
            throw new IllegalArgumentException("ECC Public Key has to be provided");
        }
    }

    @Override
    public StructureIndex getCardStructure() {
        return StructureIndex.GEN_2;
    }

    private PublicKey createPublicKey(EccPublicKey dtcoPublicKey) {
        try {
            DerTaggedObject publicPoint = dtcoPublicKey.getPublicPoint();

            ASN1ObjectIdentifier eccIdentifier = new Asn1Reader(dtcoPublicKey.getDomainParameters()).getObjectIdentifier();

            // An identifier found in the TeleTrusT table wins; the SEC table is consulted only
            // when that lookup returns null.
            X9ECParameters curve = TeleTrusTNamedCurves.getByOID(eccIdentifier);
            if(curve == null) {
                curve = SECNamedCurves.getByOID(eccIdentifier);
            }

            // The public point bytes are decoded on the chosen curve, and that curve's generator,
            // order and cofactor form the parameter spec for the key.
            ECPoint point = curve.getCurve().decodePoint(publicPoint.getData());
            KeyFactory ecdsa = KeyFactory.getInstance(keySpec.getName(), keySpec.getProvider());

            ECParameterSpec spec = new ECParameterSpec(curve.getCurve(), curve.getG(), curve.getN(), curve.getH());

            return ecdsa.generatePublic(new ECPublicKeySpec(point, spec));
        } catch (NoSuchAlgorithmException | NoSuchProviderException | InvalidKeySpecException e) {
            throw new SecurityException("Could not create public key", e);
        }
    }


    /**
     * Maps key length to signature details by a linear scan over the four entries; 512 and 521
     * share the same details.
     */
    @Getter
    @AllArgsConstructor
    private enum SignatureDetails {
        SIGNATURE_256(new DtcoAlgorithmDetails("SHA256withECDSA", "BC"), 256),
        SIGNATURE_384(new DtcoAlgorithmDetails("SHA384withECDSA", "BC"), 384),
        SIGNATURE_512(new DtcoAlgorithmDetails("SHA512withECDSA", "BC"), 512),
        SIGNATURE_521(new DtcoAlgorithmDetails("SHA512withECDSA", "BC"), 521);

        private DtcoAlgorithmDetails details;
        private int algorithmLength;

        private static SignatureDetails getByAlgorithmLength(int value) {
            for (SignatureDetails element : SignatureDetails.values()) {
                if (element.getAlgorithmLength() == value) {
                    return element;
                }
            }

            throw new IllegalArgumentException(String.format("Generation 2 signature algorithm for length %d is not defined", value));
        }
    }


}
