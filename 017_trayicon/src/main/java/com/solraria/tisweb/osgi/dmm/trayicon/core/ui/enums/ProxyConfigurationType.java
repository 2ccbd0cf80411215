/*
 * Lists the four proxy modes, each pairing a configType key with uiType display text; ProxyDialog
 * uses uiType as each radio button's label.
 */
package com.solraria.tisweb.osgi.dmm.trayicon.core.ui.enums;

import lombok.Getter;

@Getter
public enum ProxyConfigurationType {

	NO_PROXY("no-proxy", "No proxy"),

	SYSTEM("system", "System proxy"),

	MANUAL("manual", "Manual proxy configuration"),

	AUTO_CONF("auto-conf", "Automatic proxy configuration URL:");

	private final String configType;

	private final String uiType;

	ProxyConfigurationType(String configType, String uiType) {
		this.configType = configType;
		this.uiType = uiType;
	}
}
