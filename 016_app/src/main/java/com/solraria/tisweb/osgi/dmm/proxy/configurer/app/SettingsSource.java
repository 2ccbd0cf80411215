package com.solraria.tisweb.osgi.dmm.proxy.configurer.app;

import com.solraria.tisweb.osgi.dmm.proxy.configurer.app.data.ProxySettings;
import com.solraria.tisweb.osgi.dmm.proxy.configurer.app.data.ProxySettings.ProxyType;

import java.util.Optional;

import lombok.RequiredArgsConstructor;

/**
 * Obtains proxy settings from system properties.
 *
 */
public class SettingsSource {

    /**
     * Provides system settings from system properties.
     *
     * @return proxy settings read from system properties
     */
    ProxySettings get() {
        // valueOf throws on an empty or unknown value, so a missing type property ends the run
        // instead of defaulting to NONE.
        ProxyType type = ProxyType.valueOf(ProxyProperty.PROXY_TYPE.get());
        return ProxySettings.builder()
                .type(type)
                .url(ProxyProperty.PROXY_URL.get())
                .host(ProxyProperty.PROXY_HOST.get())
                .port(ProxyProperty.PROXY_PORT.get())
                .login(ProxyProperty.PROXY_USERNAME.get())
                // 015 hands the password over in the environment, where other local users cannot
                // read it; the property is still read when the app is started by hand.
                .password(Optional.ofNullable(System.getenv(ProxyProperty.PROXY_PASSWORD.key))
                        .orElseGet(ProxyProperty.PROXY_PASSWORD::get))
                .build();
    }

    @RequiredArgsConstructor
    enum ProxyProperty {
        PROXY_TYPE("proxy.configuration.resolver.config.type"),
        PROXY_URL("proxy.configuration.resolver.config.url"),
        PROXY_HOST("proxy.configuration.resolver.config.host"),
        PROXY_PORT("proxy.configuration.resolver.config.port"),
        PROXY_USERNAME("proxy.configuration.resolver.config.username"),
        PROXY_PASSWORD("proxy.configuration.resolver.config.password");

        private final String key;

        /**
         * Obtains property of a corresponding key.
         *
         * @return corresponding proxy property or an empty string if not found
         */
        String get() {
            // Missing properties become empty strings, which keeps the @NonNull fields of
            // ProxySettings satisfied.
            return Optional.ofNullable(System.getProperty(key)).orElse("");
        }
    }
}
