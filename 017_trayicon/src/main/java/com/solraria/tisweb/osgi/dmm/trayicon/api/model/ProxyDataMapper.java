/*
 * Copies the current state of the proxy dialog's widgets into a new ProxyData: whether each of
 * four proxy-mode controls is selected, and the text of the host, port, login, password and URL
 * fields.
 */
package com.solraria.tisweb.osgi.dmm.trayicon.api.model;

import com.solraria.tisweb.osgi.dmm.trayicon.api.ui.component.ProxyDialogComponents;

public class ProxyDataMapper {

    /**
     * String.valueOf turns the password char array into a String, so an empty field gives an empty
     * string; a null from any component getter throws NullPointerException.
     */
    public static ProxyData createProxyData(ProxyDialogComponents components) {
        return ProxyData.builder()
                .automaticProxy(components.getAutomaticProxy().isSelected())
                .noProxy(components.getNoProxy().isSelected())
                .systemProxy(components.getSystemProxy().isSelected())
                .manualProxy(components.getManualProxy().isSelected())
                .host(components.getHostField().getText())
                .port(components.getPortField().getText())
                .login(components.getLoginField().getText())
                .password(String.valueOf(components.getPasswordField().getPassword()))
                .url(components.getUrlField().getText())
                .build();
    }
}
