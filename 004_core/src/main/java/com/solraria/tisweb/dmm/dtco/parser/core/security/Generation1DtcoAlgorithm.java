/*
 * Generation 1 rules: RSA for signatures and keys and SHA1 for hashing, all through the BC
 * provider. Keys are rebuilt from the exponent and modulus bytes of an RSA data-model key.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.security;

import com.solraria.tisweb.dmm.dtco.parser.api.model.PublicKeyType;
import com.solraria.tisweb.dmm.dtco.parser.api.model.RsaPublicKey;
import com.solraria.tisweb.dmm.dtco.parser.api.model.StructureIndex;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

public class Generation1DtcoAlgorithm implements DtcoAlgorithm {

    /**
     * The signature details name plain RSA, which CryptoFacade uses as a Cipher to decrypt
     * generation 1 signatures.
     */
    private final DtcoAlgorithmDetails signatureDetails = new DtcoAlgorithmDetails("RSA", "BC");
    private final DtcoAlgorithmDetails hashDetails = new DtcoAlgorithmDetails("SHA1", "BC");
    private final DtcoAlgorithmDetails keySpec = new DtcoAlgorithmDetails("RSA", "BC");

    @Override
    public DtcoAlgorithmDetails getHashAlgorithm() {
        return hashDetails;
    }

    @Override
    public DtcoAlgorithmDetails getSignatureAlgorithm() {
        return signatureDetails;
    }

    @Override
    public PublicKey getPublicKey(com.solraria.tisweb.dmm.dtco.parser.api.model.PublicKey dtcoPublicKey) {
        // Only keys whose type is RSA are accepted; any other type throws
        // IllegalArgumentException.
        if (PublicKeyType.RSA.equals(dtcoPublicKey.getType())) {
            return createPublicKey((RsaPublicKey) dtcoPublicKey);
        } else {
            throw new IllegalArgumentException("Rsa public key has to be provided");
        }
    }

    @Override
    public StructureIndex getCardStructure() {
        return StructureIndex.GEN_1;
    }

    private PublicKey createPublicKey(RsaPublicKey dtcoPublicKey) {
        try {
            // Signum 1 reads the bytes as an unsigned big-endian number, so bytes 01 00 01 give
            // 65537 even when the top bit is set.
            BigInteger receiverPublicKeyInteger = new BigInteger(1, dtcoPublicKey.getExponent().getValue());
            BigInteger receiverModulusInteger = new BigInteger(1, dtcoPublicKey.getModulus().getValue());

            RSAPublicKeySpec receiverPublicKeySpec = new RSAPublicKeySpec(receiverModulusInteger, receiverPublicKeyInteger);

            KeyFactory keyFactory = KeyFactory.getInstance(keySpec.getName(), keySpec.getProvider());

            return keyFactory.generatePublic(receiverPublicKeySpec);
        } catch (Exception e) {
            throw new SecurityException("Could not create public key", e);
        }
    }

}
