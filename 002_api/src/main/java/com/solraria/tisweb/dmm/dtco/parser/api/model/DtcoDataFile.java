/*
 * Defines a parsed data file that carries its certificates, signed elementary files, a certificate
 * validity flag and the certificate end dates. A default method builds the certification path from
 * the two certificate getters.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.time.Instant;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public interface DtcoDataFile extends Serializable {

    default List<CertificationPath> getCertificationPath() {
        Optional<SignedCertificate> caCert = getCertificationAuthorityCertificateContent();
        Optional<SignedCertificate> equipmentCert = getEquipmentCertificateContent();

        // Yields a one-element path only when both the authority and the equipment certificate are
        // present. If either is absent, the result is an empty list, never null.
        if (caCert.isPresent() && equipmentCert.isPresent()) {
            return Collections.singletonList(new CertificationPath(caCert.get(), equipmentCert.get()));
        }
        return Collections.emptyList();
    }

    Optional<SignedCertificate> getCertificationAuthorityCertificateContent();

    Optional<SignedCertificate> getEquipmentCertificateContent();

    List<Signable> getSignableElementaryFiles();

    boolean isCertificatesValid();

    void setCertificatesValid(boolean certificatesValid);

    List<ElementaryFileContent> getElementaryFiles();

    Optional<Instant> getEquipmentCertificateEndOfValidity();

    void setEquipmentCertificateEndOfValidity(Instant dateTime);

    Optional<Instant> getAuthorityCertificateEndOfValidity();

    void setAuthorityCertificateEndOfValidity(Instant dateTime);
}
