/*
 * Maps elliptic-curve object identifier strings to key sizes. KeyStore reads the OID from a
 * second-generation key's domain parameters and uses the matching size to create that key's
 * algorithm.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.security;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum OidParams {
    SECP256R1("1.2.840.10045.3.1.7", 256),
    BRAINPOOLP256R1("1.3.36.3.3.2.8.1.1.7", 256),
    SECP384R1("1.3.132.0.34", 384),
    BRAINPOOLP384R1("1.3.36.3.3.2.8.1.1.11", 384),
    BRAINPOOLP512R1("1.3.36.3.3.2.8.1.1.13", 512),
    SECP521R1("1.3.132.0.35", 512);

    private final String oid;
    private final int keySize;

    /**
     * Compares the whole dotted string exactly, so an unlisted or differently written OID throws
     * instead of returning null.
     */
    public static OidParams getByOid(String oid) {
        for (OidParams eachValue : OidParams.values()) {
            if (eachValue.getOid().equals(oid)) {
                return eachValue;
            }
        }
        throw new IllegalArgumentException("There is no parameter defined for: " + oid);
    }
}
