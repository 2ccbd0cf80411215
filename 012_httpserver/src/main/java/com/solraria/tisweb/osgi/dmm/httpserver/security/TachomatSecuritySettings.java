/*
 * Read-only holder for a public key, an algorithm name and a cipher transformation; the no-args
 * constructor leaves all three null.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.security;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Builder
@AllArgsConstructor
@NoArgsConstructor
@Getter
public class TachomatSecuritySettings {
    private String publicKey;
    private String algorithm;
    private String transformation;
}
