/*
 * RSA public key holding a modulus, an exponent and an authority reference; getType always reports
 * RSA rather than reading a stored field.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

import lombok.Data;

@Data
public class RsaPublicKey implements PublicKey, Serializable {
    private CertificationAuthorityKID car;
    private RSAKeyModulus modulus;
    private RSAKeyPublicExponent exponent;

    @Override
    public PublicKeyType getType() {
        return PublicKeyType.RSA;
    }
}
