/*
 * Serializable contract for a public key, exposing its authority reference and key type.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

public interface PublicKey extends Serializable {
    CertificationAuthorityKID getCar();
    PublicKeyType getType();
}
