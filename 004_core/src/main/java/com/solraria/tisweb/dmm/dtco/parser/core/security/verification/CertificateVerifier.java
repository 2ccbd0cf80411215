/*
 * Per-generation checks on signed data and certificates: signature verification, certificate
 * genuineness against the wrapper built by the matching encoder, and expiry.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.security.verification;

import com.solraria.tisweb.dmm.dtco.parser.core.parsers.Signature;
import com.solraria.tisweb.dmm.dtco.parser.core.security.KeyAlgorithmRelation;

public interface CertificateVerifier<T extends CertificateWrapper> {

    public boolean verify(KeyAlgorithmRelation keyAlgorithmRelation, Signature signature);

    public boolean isGenuine(final T certificateWrapper);

    public boolean hasExpired(final T certificateWrapper);
}
