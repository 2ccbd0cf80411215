/*
 * Read-only view of a certificate's profile, authority and holder references, holder
 * authorisation, public key and optional end of validity.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.time.Instant;
import java.util.Optional;

public interface CertificateContent extends Serializable {
    
    int getCertificateProfileIdentifier();

    KeyIdentifier getCertificateAuthorityReference();

    CertificateHolderAuthorisation getCertificateHolderAuthorisation();

    /**
     * Optional, so an implementation may report no end of validity at all.
     */
    Optional<Instant> getCertificateEndOfValidity();

    KeyIdentifier getCertificateHolderReference();

    PublicKey getPublicKey();
}
