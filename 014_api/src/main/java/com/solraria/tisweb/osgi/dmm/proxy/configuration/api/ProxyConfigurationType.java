package com.solraria.tisweb.osgi.dmm.proxy.configuration.api;

import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum ProxyConfigurationType {
    /**
     * Each constant carries its configuration name, exposed through the Lombok-generated
     * getName().
     */
    NONE("no-proxy"),
    SYSTEM("system"),
    MANUAL("manual"),
    AUTOMATIC("auto-conf");
    private String name;

    /**
     * Look up the type by its configuration name, falling back to NONE.
     */
    public static ProxyConfigurationType fromName(String name) {
        // Matching is exact and case-sensitive, so "Manual" or a null name also yields NONE;
        // unknown values never throw.
        return Arrays.asList(ProxyConfigurationType.values()).stream().filter(t -> t.name.equals(name)).findFirst().orElse(NONE);
    }
}
