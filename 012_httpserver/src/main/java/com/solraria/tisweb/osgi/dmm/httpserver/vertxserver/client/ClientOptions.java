/*
 * Builds Vert.x web client options from three flags that switch SSL, trust-all certificates and
 * host name verification on or off.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.client;

import io.vertx.ext.web.client.WebClientOptions;

public class ClientOptions extends WebClientOptions {

    public ClientOptions(boolean isSsl, boolean isTrustAll, boolean isVerifyHost) {
        this.setSsl(isSsl);
        this.setTrustAll(isTrustAll);
        this.setVerifyHost(isVerifyHost);
    }
}
