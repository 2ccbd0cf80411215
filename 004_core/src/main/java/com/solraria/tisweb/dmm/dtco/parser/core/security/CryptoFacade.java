/*
 * Wraps JCA hashing, public-key decryption and signature checks, taking each algorithm name and
 * provider from the DtcoAlgorithm held by a KeyAlgorithmRelation. A generation 1 signature is
 * checked by hashing the content, prefixing a fixed DER block, decrypting the signature with the
 * public key and comparing the decrypted tail with that prefixed hash. Generation 2 signatures and
 * certificates go through java.security.Signature instead. Cryptographic failures are logged and
 * reported as false or an empty array rather than thrown. The instance holds no mutable state.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.security;

import com.solraria.tisweb.dmm.dtco.parser.api.model.SignedCertificate;
import com.solraria.tisweb.dmm.dtco.parser.core.parsers.Signature;
import com.solraria.tisweb.dmm.dtco.parser.util.ByteUtil;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.util.Arrays;

import javax.crypto.Cipher;

import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@NoArgsConstructor
public final class CryptoFacade {

    /**
     * Fixed 15-byte DER block placed in front of every computed digest in the generation 1 check.
     * With a 20-byte SHA-1 digest, the expected value is 35 bytes long.
     */
    private static final byte[] DER_IDENTIFIER = new byte[]{(byte) 0x30, (byte) 0x21, (byte) 0x30, (byte) 0x09, (byte) 0x06,
            (byte) 0x05, (byte) 0x2b, (byte) 0x0e, (byte) 0x03, (byte) 0x02, (byte) 0x1a, (byte) 0x05, (byte) 0x00,
            (byte) 0x04, (byte) 0x14
    };

    /**
     * Hashes the whole content and compares byte for byte. A null expected hash never matches, and
     * any lookup or digest failure is logged and yields false.
     */
    public boolean verifyHash(DtcoAlgorithm algorithm, byte[] rawContent, byte[] hashToVerify) {
        try {
            DtcoAlgorithmDetails hashAlgorithm = algorithm.getHashAlgorithm();
            MessageDigest digest = MessageDigest.getInstance(hashAlgorithm.getName(), hashAlgorithm.getProvider());
            byte[] computedHash = digest.digest(rawContent);
            return Arrays.equals(hashToVerify, computedHash);

        } catch (Exception e) {
            DtcoAlgorithmDetails hashAlgorithm = algorithm.getHashAlgorithm();
            String message = String.format("Could not verify hash. Algorithm: %s, Provider: %s", hashAlgorithm.getName(),
                    hashAlgorithm.getProvider());
            log.warn(message, e);
        }

        return false;
    }

    /**
     * Runs the key algorithm's signature cipher in decrypt mode with the public key, which is how
     * a generation 1 signature is opened. On failure the input is logged as hex and an empty array
     * is returned.
     */
    public byte[] decrypt(KeyAlgorithmRelation publicKey, byte[] input) {
        try {
            DtcoAlgorithmDetails cipherAlgorithm = publicKey.getAlgorithm().getSignatureAlgorithm();
            Cipher cipher = Cipher.getInstance(cipherAlgorithm.getName(), cipherAlgorithm.getProvider());
            cipher.init(Cipher.DECRYPT_MODE, publicKey.getCryptoPublicKey());
            return cipher.doFinal(input);
        } catch (Exception e) {
            DtcoAlgorithmDetails cipherAlgorithm = publicKey.getAlgorithm().getSignatureAlgorithm();
            String message = String.format("Could not decrypt cipher. Algorithm: %s, Provider: %s, input (hex): %s",
                    cipherAlgorithm.getName(), cipherAlgorithm.getProvider(), ByteUtil.bytesToHexString(input, ""));
            log.warn(message, e);
        }

        return new byte[]{};
    }

    /**
     * Both generation 2 entry points share one check: the certificate's signed part, or the
     * signature's content, against its signature bytes.
     */
    public boolean verifyGeneration2Certificate(KeyAlgorithmRelation publicKey,
            SignedCertificate certificate) {

        return doVerifySignatureGeneration2(publicKey, certificate.getCertificatePart(), certificate.getSignature());
    }

    public boolean verifySignatureGeneration2(KeyAlgorithmRelation publicKey,
            Signature signature) {

        return doVerifySignatureGeneration2(publicKey, signature.getSignedContent(), signature.getSignatureBytes());
    }

    /**
     * A malformed signature encoding surfaces as SignatureException and is reported as false.
     * Unchecked exceptions are not caught here.
     */
    private boolean doVerifySignatureGeneration2(KeyAlgorithmRelation publicKey, byte[] signedContent, byte[] signature) {
        try {
            DtcoAlgorithmDetails algorithm = publicKey.getAlgorithm().getSignatureAlgorithm();

            java.security.Signature ecdsaVerify = java.security.Signature.getInstance(algorithm.getName(),
                    algorithm.getProvider());
            ecdsaVerify.initVerify(publicKey.getCryptoPublicKey());
            ecdsaVerify.update(signedContent);

            return ecdsaVerify.verify(signature);
        } catch (InvalidKeyException e) {
            log.error("Could not verify certificate. Public key is invalid.", e);
        } catch (NoSuchAlgorithmException e) {
            log.error("There is no such algorithm to verify certificate", e);
        } catch (SignatureException | NoSuchProviderException e) {
            log.error("Could not verify certificate", e);
        }

        return false;
    }

    /**
     * Missing, empty or all-zero signature bytes and empty content are rejected before any
     * cryptographic work, each returning false.
     */
    public boolean verifySignatureGeneration1(KeyAlgorithmRelation publicKey, Signature signature) {
        byte[] rawContent = signature.getSignedContent();
        byte[] signatureToVerify = signature.getSignatureBytes();

        if (rawContent == null || rawContent.length == 0) {
            log.trace("There is no content to compute hash");
            return false;
        }
        if (signatureToVerify == null || signatureToVerify.length == 0) {
            log.trace("There is no signature to be verified");
            return false;
        }

        if (Arrays.equals(signatureToVerify, new byte[signatureToVerify.length])) {
            log.trace("Signature is empty");
            return false;
        }

        try {
            // The expected value is the DER prefix plus the digest, e.g. 15 + 20 = 35 bytes. The
            // decrypted block is cut to its last 35 bytes and compared, so leading padding of any
            // length is ignored.
            byte[] computedHash = getDtcoDigest(rawContent, publicKey.getAlgorithm());
            byte[] decryptedSignature = decrypt(publicKey, signatureToVerify);
            byte[] unpaddedSignature = removePadding(decryptedSignature, computedHash.length);
            return Arrays.equals(computedHash, unpaddedSignature);
        } catch (Exception e) {
            log.warn("Could not decrypt certificate signature", e);
        }

        return false;
    }

    /**
     * Keeps the last length bytes. An empty input, as returned by a failed decrypt, stays empty,
     * so the comparison fails.
     */
    private byte[] removePadding(byte[] decryptedSignature, int length) {
        if (decryptedSignature.length == 0) {
            return new byte[]{};
        }

        return Arrays.copyOfRange(decryptedSignature, decryptedSignature.length - length, decryptedSignature.length);
    }

    /**
     * The digest uses the algorithm's hash settings whatever the generation, and the fixed DER
     * prefix is always prepended.
     */
    private byte[] getDtcoDigest(byte[] rawContent, DtcoAlgorithm algorithm)
            throws NoSuchAlgorithmException, NoSuchProviderException {

        DtcoAlgorithmDetails digestAlgorithm = algorithm.getHashAlgorithm();
        MessageDigest digest = MessageDigest.getInstance(digestAlgorithm.getName(), digestAlgorithm.getProvider());
        byte[] computedHash = digest.digest(rawContent);
        return ByteUtil.concat(DER_IDENTIFIER, computedHash);
    }

}
