/*
 * Common view of a decoded certificate: its parsed content plus the public key that decoded it.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.security.verification;

import com.solraria.tisweb.dmm.dtco.parser.api.model.CertificateContent;
import com.solraria.tisweb.dmm.dtco.parser.core.security.KeyAlgorithmRelation;

public interface CertificateWrapper {

    CertificateContent getContent();

    KeyAlgorithmRelation getPublicKey();
}
