package com.solraria.tisweb.osgi.dmm.proxy.configurer.app.data;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

/**
 * Immutable proxy settings.
 *
 */
@Builder
@Getter
public class ProxySettings {

    /**
     * Type of proxy to resolve.
     */
    @NonNull
    private final ProxyType type;

    /**
     * Proxy host name.
     */
    @NonNull
    @Builder.Default
    private final String host = "";

    /**
     * Proxy port.
     */
    @NonNull
    @Builder.Default
    private final String port = "";

    /**
     * Proxy login (if required).
     */
    @NonNull
    @Builder.Default
    private final String login = "";

    /**
     * Proxy password (if required).
     */
    @NonNull
    @Builder.Default
    private final String password = "";

    /**
     * PAC script URL (if required).
     */
    @NonNull
    @Builder.Default
    private final String url = "";

    /**
     * Defines all types of proxy supported by this application.
     */
    public static enum ProxyType {
        /**
         * No proxy at all.
         */
        NONE,

        /**
         * Proxy settings from Windows registry.
         */
        SYSTEM,

        /**
         * Proxy defined by user.
         */
        MANUAL,

        /**
         * Proxy defined by DNS lookup or PAC script.
         */
        AUTOMATIC
    }
}
