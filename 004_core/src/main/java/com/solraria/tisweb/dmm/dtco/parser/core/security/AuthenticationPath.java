/*
 * Immutable result of resolving one certification path: the equipment key with its algorithm, plus
 * the decoded equipment and authority certificates it came from.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.security;

import com.solraria.tisweb.dmm.dtco.parser.core.security.verification.CertificateWrapper;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class AuthenticationPath {

    private final KeyAlgorithmRelation keyAlgorithmRelation;
    private final CertificateWrapper equipmentCertificateContent;
    private final CertificateWrapper authorityCertificateContent;
}
