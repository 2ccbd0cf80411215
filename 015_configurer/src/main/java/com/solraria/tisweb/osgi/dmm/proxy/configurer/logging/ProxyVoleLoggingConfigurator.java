/*
 * Sends the proxy library's static Logger output to SLF4J once init() is called.
 */
package com.solraria.tisweb.osgi.dmm.proxy.configurer.logging;

import com.github.markusbernhardt.proxy.util.Logger;

public class ProxyVoleLoggingConfigurator {
	
	public void init() {
		Logger.setBackend(new Slf4jProxyVoleLoggingBackend());
	}

}
