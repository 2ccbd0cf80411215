/*
 * Provides a stateless ProxySelector that always answers with Proxy Vole's no-proxy list. It
 * stands in when WPAD discovery fails, so that resolution still runs and ends in the disabled
 * result.
 */
package com.solraria.tisweb.osgi.dmm.proxy.configurer.app.resolution;

import com.github.markusbernhardt.proxy.util.ProxyUtil;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * A dummy no-op proxy selector, always returning only a direct connection.
 *
 */
@Slf4j
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class DummyProxySelector extends ProxySelector {
    public static final DummyProxySelector INSTANCE = new DummyProxySelector();

    @Override
    public List<Proxy> select(URI uri) {
        // The direct entry here carries no socket address, so resolveProxy filters it out and
        // falls back to DISABLED.
        return ProxyUtil.noProxyList();
    }

    @Override
    public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
        log.debug("Not used.");
    }
}
