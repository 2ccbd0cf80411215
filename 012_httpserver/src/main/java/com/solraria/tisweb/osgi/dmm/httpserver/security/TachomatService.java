/*
 * Issues a token for a driver only when the given card number matches the driver card currently
 * read by TachomatDriverCardReader. Every failure along the way, a mismatch included, is logged
 * and reaches the caller as a GenerateTokenException.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.security;

import com.solraria.tisweb.osgi.dmm.httpserver.smartcard.TachomatDriverCardReader;
import com.solraria.tisweb.osgi.dmm.httpserver.smartcard.TachomatDriverIdentification;
import com.solraria.tisweb.osgi.dmm.httpserver.util.DateUtils;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.websocket.Excepion.CardStateNotRecognizedException;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.websocket.Excepion.GenerateTokenException;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Optional;

import javax.crypto.Cipher;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@AllArgsConstructor
public class TachomatService {

    private final TachomatDriverCardReader tachomatDriverCardReader;

    private static final String ISO_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";
    private static final String UTC_TIMEZONE_NAME = "UTC";
    private static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAwflkqsA4ZlyTNtkEzJetd1MU4oYjXcBoKxyOApVblsL5qch0oT+TIgf2nzTwxzw4rat/hZoHsrCBjZxJQLt/FcF5q6kTLNWkNi6l+3hzgCNllbbBxFURGmWDfYTsKBAI3hrWr3cstbHbwy/Yvt0EQ/Z5SPKaoBNd3JNFNKhaOHyOSufrvIhG5VZN3smtL4fj4ZMy0dss+ieEBbPzJNEoVk+1y5TS1ndHOkl5zQMAeTDxWAKTBJwwzmcYSRxjKPRwJWxuwV9yyWl6i1FavxP4nVmYRnwr1SpbmHaaxwki3GW9/PQwvCeztIfgR68pgJosQJv096abNF0xPifYKsKHfwIDAQAB";
    private static final String ENCRYPTION_ALGO = "RSA";
    private static final String TRANSFORMATION = "RSA/ECB/OAEPWithSHA-1AndMGF1Padding";

    /**
     * Returns false without reading cardNumber when no identification is present. If one is
     * present and cardNumber is null, the call throws NullPointerException, and reader failures
     * propagate as the declared Exception.
     */
    public boolean isMatchingWithInsertedCard(String cardNumber) throws Exception {
        Optional<TachomatDriverIdentification> driverIdentification = tachomatDriverCardReader.getDriverIdentification();
        return driverIdentification.isPresent() && cardNumber.equals(driverIdentification.get().getDriverCardDriverId());
    }

    // The token is the current UTC timestamp, RSA-encrypted with the public key and Base64-encoded
    public String getEncryptedToken(String cardNumber) throws GenerateTokenException {
        try {
            // The mismatch exception is thrown inside the try, so the catch below logs it and
            // rethrows it as a GenerateTokenException like any other failure.
            if (!isMatchingWithInsertedCard(cardNumber)) {
                throw new CardStateNotRecognizedException();
            }

            // The constant is decoded from Base64 and parsed as an X.509-encoded key, as
            // X509EncodedKeySpec requires, and this is redone on every call.
            byte[] byteKey = Base64.getDecoder().decode(PUBLIC_KEY.getBytes());
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(byteKey);
            KeyFactory keyFactory = KeyFactory.getInstance(ENCRYPTION_ALGO);
            PublicKey publicKey = keyFactory.generatePublic(keySpec);

            // OAEP padding is randomized, so two tokens made from the same timestamp still differ
            // as ciphertext.
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // The pattern yields 4+1+2+1+2+1+2+1+2+1+2+1+3 = 23 ASCII characters, so doFinal
            // encrypts a 23-byte plaintext.
            String nowAsString = DateUtils.nowAsString(ISO_DATE_FORMAT, UTC_TIMEZONE_NAME);
            byte[] bytes = cipher.doFinal(nowAsString.getBytes(StandardCharsets.UTF_8));
            // Base64 output is plain ASCII, so building the String with the default charset leaves
            // it unchanged.
            return new String(Base64.getEncoder().encode(bytes));
        } catch (Exception ex) {
            log.error("Cannot generate the token", ex);
            throw new GenerateTokenException("Cannot generate the token");
        }
    }
}
