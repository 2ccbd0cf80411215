package com.solraria.tisweb.osgi.dmm.proxy.configurer.app;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Enumerates all system properties reqired by the application.
 *
 */
@RequiredArgsConstructor
public enum AppProperty {
    /**
     * URI that will be resolved by proxy.
     */
    TARGET_URI("proxy.configuration.resolver.target.uri");

    @Getter
    private final String key;

    /**
     * Obtains property of a corresponding key.
     *
     * @return corresponding proxy property.
     */
    String get() {
        // Returns null when the property is unset; callers must handle that, and URI.create in
        // main would then throw.
        return System.getProperty(key);
    }
}
