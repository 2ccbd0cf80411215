/*
 * Declares the contract for turning a signed certificate into a generation-specific wrapper,
 * checked or recovered with the given public key.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.security.verification;

import com.solraria.tisweb.dmm.dtco.parser.api.model.SignedCertificate;
import com.solraria.tisweb.dmm.dtco.parser.core.security.KeyAlgorithmRelation;

public interface CertificateEncoder<T extends CertificateWrapper> {

    T encode(KeyAlgorithmRelation publicKey, SignedCertificate signedCertificate) throws VerificationException;

}
