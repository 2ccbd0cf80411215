/*
 * Builds a DER SEQUENCE of INTEGERs from raw big-endian byte arrays, one INTEGER per array and in
 * argument order. The signature decorators use it to turn r and s into the DER form.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.security.verification;

import java.io.IOException;
import java.math.BigInteger;
import java.util.stream.Stream;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERSequence;

class DerEncoder {

    public byte[] encode(byte[]... contents) {
        // The signum 1 reads each array as an unsigned magnitude, so a leading byte such as 0x80
        // stays positive instead of turning the integer negative.
        ASN1Encodable[] asnEncodable = Stream.of(contents)
                .map(byteArray -> new ASN1Integer(new BigInteger(1, byteArray)))
                .toArray(ASN1Encodable[]::new);
        try {
            return new DERSequence(asnEncodable).getEncoded();
        } catch (IOException e) {
            // The checked IOException from encoding is rethrown unchecked, so callers need no
            // throws clause.
            throw new IllegalStateException(e);
        }
    }
}
