/*
 * Value object built through a Lombok builder that carries proxy mode flags plus host, port,
 * login, password and configuration URL as plain strings; every field can still be set after
 * building.
 */
package com.solraria.tisweb.osgi.dmm.trayicon.api.model;

import lombok.Builder;
import lombok.Setter;

@Builder
public class ProxyData {
    /**
     * The four mode flags are stored as separate booleans, so each one keeps its own value.
     */
    @Setter
    private boolean noProxy;
    @Setter
    private boolean systemProxy;
    @Setter
    private boolean manualProxy;
    @Setter
    private boolean automaticProxy;
    @Setter
    private String host;
    /**
     * The port is kept as entered text and not parsed; ProxyDataValidatorService declares the 0 to
     * 65535 bounds for it.
     */
    @Setter
    private String port;
    @Setter
    private String login;
    @Setter
    private String password;
    @Setter
    private String url;

    public boolean isNoProxy() {
        return noProxy;
    }

    public boolean isSystemProxy() {
        return systemProxy;
    }

    public boolean isManualProxy() {
        return manualProxy;
    }

    public boolean isAutomaticProxy() {
        return automaticProxy;
    }

    public String getHost() {
        return host;
    }

    public String getPort() {
        return port;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    public String getUrl() {
        return url;
    }
}
