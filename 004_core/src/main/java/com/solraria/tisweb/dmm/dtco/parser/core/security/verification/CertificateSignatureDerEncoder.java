/*
 * Decorates a signed certificate so that it hands out its signature DER-encoded, while the
 * certificate part and the authority identifier pass through unchanged. The verifier for the
 * second generation relies on this, because its check needs the DER form rather than the raw byte
 * pair.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.security.verification;

import com.solraria.tisweb.dmm.dtco.parser.api.model.CertificationAuthorityKID;
import com.solraria.tisweb.dmm.dtco.parser.api.model.SignedCertificate;

import java.util.Arrays;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class CertificateSignatureDerEncoder implements SignedCertificate {

    private SignedCertificate certificateContent;

    @Override
    public byte[] getSignature() {
        // raw signature is r || s, re-encoded as a DER sequence
        byte[] signature = certificateContent.getSignature();
        // The split point is length / 2, rounded down. A 64-byte signature gives r = bytes 0..31
        // and s = bytes 32..63. For an odd length such as 65, s gets the extra byte (32 and 33
        // bytes). The encoding is redone on every call.
        int length = signature.length;
        byte[] r = Arrays.copyOfRange(signature, 0, length / 2);
        byte[] s = Arrays.copyOfRange(signature, length / 2, length);
        return new DerEncoder().encode(r, s);
    }

    @Override
    public byte[] getCertificatePart() {
        return certificateContent.getCertificatePart();
    }

    @Override
    public CertificationAuthorityKID getCar() {
        return certificateContent.getCar();
    }
}
