/*
 * Mutable Lombok data holder for a key identifier: its raw bytes plus three parsed forms, each of
 * which stays null until set.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import lombok.Data;

@Data
public class DefaultKeyIdentifier implements KeyIdentifier {

    private byte[] data;

    private ExtendedSerialNumber extendedSerialNumber;

    private CertificateRequestId certificateRequestId;

    private CertificationAuthorityKID certificationAuthorityKid;
}
