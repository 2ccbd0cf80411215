package com.solraria.tisweb.osgi.dmm.proxy.configurer.app.data;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.With;

/**
 * Immutable proxy settings resolved by the application, written as JSON to standard output.
 *
 */
@Builder
@Getter
@With
public class ResolvedSettings {

    /**
     * Whether a proxy is to be used.
     */
    private final boolean enabled;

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
    private final String username = "";

    /**
     * Proxy password (if required).
     */
    @NonNull
    @Builder.Default
    private final String password = "";
}
