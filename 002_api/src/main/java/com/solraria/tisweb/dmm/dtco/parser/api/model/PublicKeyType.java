/*
 * Names the key algorithm, so callers can branch between RSA and ECC keys.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

public enum PublicKeyType {
    RSA, ECC
}
