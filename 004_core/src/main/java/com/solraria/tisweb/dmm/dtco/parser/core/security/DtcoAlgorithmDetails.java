package com.solraria.tisweb.dmm.dtco.parser.core.security;

import lombok.Value;

/**
 * A JCA algorithm name and the provider that implements it.
 */
@Value
public class DtcoAlgorithmDetails {
    String name;
    String provider;
}
