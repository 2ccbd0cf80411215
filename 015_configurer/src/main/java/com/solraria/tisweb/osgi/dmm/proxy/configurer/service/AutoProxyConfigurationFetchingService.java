/*
 * Finds the proxy for a backend address by automatic configuration. getProxyAddress validates the
 * backend URI, then builds a proxy selector from a PAC script URL or, when that URL is empty, from
 * a WPAD search. It asks that selector for proxies for the backend and returns the first candidate
 * whose address is an InetSocketAddress. An empty result means no candidate had such an address,
 * and a WPAD search that finds nothing raises MissingProxySelectorException.
 */
package com.solraria.tisweb.osgi.dmm.proxy.configurer.service;

import com.solraria.tisweb.osgi.dmm.proxy.configurer.exception.MissingProxySelectorException;
import com.github.markusbernhardt.proxy.search.wpad.WpadProxySearchStrategy;
import com.github.markusbernhardt.proxy.selector.pac.PacProxySelector;
import com.github.markusbernhardt.proxy.selector.pac.PacScriptSource;
import com.github.markusbernhardt.proxy.selector.pac.UrlPacScriptSource;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@NoArgsConstructor
@Slf4j
public class AutoProxyConfigurationFetchingService {
	
	private static final Set<String> SCHEMES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList("http", "https")));
	
	Optional<InetSocketAddress> getProxyAddress(final String configUrl, 
			final String backendAddress) throws Exception {
		log.info("Selecting proxy using script {}...", configUrl);
		// Validating first means a bad backend address fails before any selector is built or any
		// WPAD search runs.
		final URI backendAddressURI = getPacScriptParameter(backendAddress);

        final ProxySelector proxySelector = fetchProxySelector(configUrl).orElseThrow(() -> 
        	new MissingProxySelectorException("Proxy selector not found."));
        return selectProxy(proxySelector, backendAddressURI);
	}

	private URI getPacScriptParameter(final String backendAddress) throws URISyntaxException {
		final URI uri = new URI(backendAddress);
		if( !SCHEMES.contains(uri.getScheme()) ) {
			final String reason = String.format("The scheme is neither of %s.", SCHEMES);
			throw new URISyntaxException(backendAddress, reason);
		}
		return uri;
	}

	private Optional<ProxySelector> fetchProxySelector(final String configUrl) throws Exception {
		// configUrl must be non-null; an empty string selects WPAD discovery in place of a script
		// URL.
		if( configUrl.isEmpty() ) {
			log.info("Auto-config search using WPAD.");
	        final WpadProxySearchStrategy searchStrategy = new WpadProxySearchStrategy();
	        // WPAD may find no selector; ofNullable turns that into an empty Optional, which
	        // getProxyAddress turns into MissingProxySelectorException.
	        return Optional.ofNullable(searchStrategy.getProxySelector());
		}
		log.info("Proxy auto-config path: {}", configUrl);
		// Wrapping the URL source logs a failed script download before the failure reaches the
		// selector.
		final PacScriptSource source = IssueLoggingPacScriptSource.of(new UrlPacScriptSource(configUrl));
		return Optional.of(new PacProxySelector(source));
	}

	private Optional<InetSocketAddress> selectProxy(final ProxySelector proxySelector, final URI backendAddressURI) {
		final List<Proxy> proxies = proxySelector.select(backendAddressURI);
		log.info("Found proxy candidates {}.", proxies);
		
        // Direct entries have a null address and fail the instanceof filter, so candidates
        // [DIRECT, HTTP proxy:8080] yield proxy:8080; findFirst stops early, so peek logs only up
        // to the first match.
        return proxies.stream() 
        		.map(Proxy::address) 
        		.peek( this::logProxyAddress )
        		.filter( a -> a instanceof InetSocketAddress ) 
        		.findFirst() 
        		.map( InetSocketAddress.class::cast );
	}

	private void logProxyAddress( SocketAddress a ) {
		if( a == null )
			log.debug("Looking at direct proxy (has no address)");
		else
			log.debug("Looking at address {} of class {}", a, a.getClass());
	}

}
