/*
 * Turns the user's proxy settings into one concrete proxy for targetUri, choosing a resolver by
 * type through the handlers map. MANUAL copies the user's values, SYSTEM reads the current user's
 * Windows Internet Settings registry values, and AUTOMATIC builds a WPAD or PAC selector. The
 * discovery paths end in resolveProxy, which keeps the first proxy that has a socket address.
 * Paths that find nothing return the shared DISABLED object.
 */
package com.solraria.tisweb.osgi.dmm.proxy.configurer.app.resolution;

import static com.solraria.tisweb.osgi.dmm.proxy.configurer.app.data.ProxySettings.ProxyType.AUTOMATIC;
import static com.solraria.tisweb.osgi.dmm.proxy.configurer.app.data.ProxySettings.ProxyType.MANUAL;
import static com.solraria.tisweb.osgi.dmm.proxy.configurer.app.data.ProxySettings.ProxyType.NONE;
import static com.solraria.tisweb.osgi.dmm.proxy.configurer.app.data.ProxySettings.ProxyType.SYSTEM;

import com.solraria.tisweb.osgi.dmm.proxy.configurer.app.data.ProxySettings;
import com.solraria.tisweb.osgi.dmm.proxy.configurer.app.data.ProxySettings.ProxyType;
import com.solraria.tisweb.osgi.dmm.proxy.configurer.app.data.ResolvedSettings;
import com.github.markusbernhardt.proxy.search.wpad.WpadProxySearchStrategy;
import com.github.markusbernhardt.proxy.selector.pac.PacProxySelector;
import com.github.markusbernhardt.proxy.selector.pac.UrlPacScriptSource;
import com.github.markusbernhardt.proxy.util.ProxyException;
import com.google.common.collect.ImmutableMap;
import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;

/**
 * Executes the actual proxy settings discovery.
 *
 */
@Slf4j
@RequiredArgsConstructor
public class ProxySettingsResolutionService {

    /**
     * This object holds every builder default. NONE, the Linux branch and every failed resolution
     * all return it, so they serialize identically.
     */
    private static final ResolvedSettings DISABLED = ResolvedSettings.builder().build();
    private static String IE_PROXY_REGISTRY_PATH = "Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings";

    private final URI targetUri;

    /**
     * The field is initialized inline, so the Lombok constructor takes only targetUri. The method
     * references bind to this instance. All four ProxyType values have an entry.
     */
    private final Map<ProxyType, Function<ProxySettings, ResolvedSettings>> handlers = new ImmutableMap.Builder<ProxyType, Function<ProxySettings,ResolvedSettings>>()
    .put(NONE, s -> DISABLED)
    .put(SYSTEM, this::resolveSystem)
    .put(MANUAL, this::resolveManual)
    .put(AUTOMATIC, this::resolveAutomatic)
    .build();

    /**
     * Resolves the given proxy settings according to their type.
     *
     * @param settings settings to resolve
     * @return never <code>null</code>
     */
    public ResolvedSettings resolve(ProxySettings settings) {
        // The fallback is reached only for a type with no entry, which the four current values
        // never produce.
        Function<ProxySettings, ResolvedSettings> handler = handlers.getOrDefault(
                settings.getType(),
                s -> fallbackToDisabled());
        return handler.apply(settings);
    }

    /**
     * Results in proxy settings without any actual discovery - simply using settings provided by user.
     *
     * @param settings settings provided by user
     * @return resulting settings, never <code>null</code>
     */
    private ResolvedSettings resolveManual(ProxySettings settings) {
        return ResolvedSettings.builder()
                .enabled(true)
                .host(settings.getHost())
                .port(settings.getPort())
                .username(settings.getLogin())
                .password(settings.getPassword())
                .build();
    }

    /**
     * Results in proxy settings discovery using WPAD and/or PAC scripts.
     *
     * @param settings settings provided by user
     * @return resulting settings, never <code>null</code>
     */
    private ResolvedSettings resolveAutomatic(ProxySettings settings) {
        // The user's login and password are attached to whatever resolveProxy returns, including
        // the disabled fallback, because discovery yields only a host and port.
        ProxySelector selector = getProxySelector(settings);
        return resolveProxy(selector, targetUri)
                .withUsername(settings.getLogin())
                .withPassword(settings.getPassword());
    }

    /**
     * Results in proxy settings load from Windows registry - basically replicating Internet Explorer's settings.
     *
     * @param settings ignored
     * @return Resulting settings
     */
    private ResolvedSettings resolveSystem(ProxySettings settings) {
        log.info("Resolving system proxy settings.");

        // On Linux, DISABLED is returned before any registry call is made.
        if (SystemUtils.IS_OS_LINUX) {
            log.info("System proxy settings for Linux systems is not available.");
            return DISABLED;
        }

        // Each read yields null when the value is absent. The casts depend on ProxyEnable holding
        // an integer and the other two holding strings.
        Integer isProxyEnable = (Integer) readIeSetting("ProxyEnable");
        String proxyServer = (String) readIeSetting("ProxyServer");
        String pacUrl = (String) readIeSetting("AutoConfigURL");

        // Check if proxy is set in Internet Explorer Settings
        if (isProxyEnable != null && isProxyEnable.equals(1) && StringUtils.isNotBlank(proxyServer)) {
            // A fixed server needs ProxyEnable equal to 1 and a non-blank server string. If those
            // hold, it takes precedence over the PAC URL checked next.
            log.info("Setting proxy based on Internet Explorer settings.");
            return buildProxySettings(proxyServer);
        }

        // Check if PAC script is set in Internet Explorer Settings
        if (StringUtils.isNotBlank(pacUrl)) {
            log.info("Setting proxy based on PAC script from Internet Explorer settings.");
            // This branch ignores ProxyEnable, and unlike resolveAutomatic it attaches no
            // credentials.
            IssueLoggingPacScriptSource loggingSource = getIssueLoggingPacScriptSource(pacUrl);
            return resolveProxy(new PacProxySelector(loggingSource), targetUri);
        }

        log.info("Proxy settings in Internet Explorer are not enable.");
        log.info("Proxy will not be resolve.");
        return DISABLED;
    }

    /**
     * Helper for `resolveSystem()`
     *
     * Build proxy settings based on "proxyServer" String.
     * Example: https=proxy.example:8080;ftp=proxy.example:8081
     *
     * @param proxyServer (string) that contains all information needed about proxy
     * @return ResolvedSettings containing proxy settings.
     */
    public ResolvedSettings buildProxySettings(String proxyServer) {
        // Entries are separated by ';' and take the form host:port, with an optional "http=" or
        // "https=" prefix; an entry with no prefix counts as HTTPS. For
        // "http=a:80;https=b:443;ftp=c:21", the ftp entry is skipped, a:80 fills the empty result,
        // then b:443 replaces it. With the order reversed, the http entry no longer overwrites, so
        // the HTTPS entry wins either way. Among several HTTPS entries, the last one wins.
        String[] proxyServers = proxyServer.split(";");
        ResolvedSettings result = null;
        for (String proxy : proxyServers) {
            // Proxy for SOCKS is not supported
            if(proxy.startsWith("socks=")){
                continue;
            }

            // Proxy for FTP is not supported
            if(proxy.startsWith("ftp=")){
                continue;
            }

            boolean isHttps = true;
            if (proxy.startsWith("http=")) {
                proxy = proxy.substring(5);
                isHttps = false;
            }
            if (proxy.startsWith("https=")) {
                proxy = proxy.substring(6);
            }
            String proxyAddress = proxy.split(":")[0];
            String proxyPort = proxy.split(":")[1];

            // only overwrite result if isHttps
            if ((result == null) || isHttps) {
                result = ResolvedSettings.builder()
                        .enabled(true)
                        .host(proxyAddress)
                        .port(proxyPort)
                        .build();
            }
        }
        // This is reached when only socks= and ftp= entries are present. The caller then gets
        // builder defaults rather than null.
        if (result == null) {
            result = ResolvedSettings.builder().build();
        }
        return result;
    }

    private ProxySelector getProxySelector(ProxySettings settings) {
        // An empty URL triggers a WPAD search, while a non-empty one is loaded as a PAC script. A
        // failed search yields DummyProxySelector, whose direct-only answer makes resolveProxy
        // return DISABLED.
        if (StringUtils.isEmpty(settings.getUrl())) {
            try {
                ProxySelector wpadSelector = new WpadProxySearchStrategy().getProxySelector();
                if (wpadSelector == null) {
                    // proxy-vole returns null when WPAD finds no script: the same failure as below.
                    throw new ProxyException("No WPAD proxy auto-configuration found.");
                }
                log.info("Picked WPAD proxy selector.");
                return wpadSelector;
            } catch (ProxyException exc) {
                log.warn("Problem obtaining WPAD proxy selector. Using a dummy instead.", exc);
                return DummyProxySelector.INSTANCE;
            }
        } else {
            IssueLoggingPacScriptSource loggingSource = getIssueLoggingPacScriptSource(settings.getUrl());
            return new PacProxySelector(loggingSource);
        }
    }

    private ResolvedSettings resolveProxy(ProxySelector selector, URI targetUri) {
        List<Proxy> proxies = selector.select(targetUri);
        log.info("Found proxy candidates {}.", proxies);
        // Direct entries have a null address. The instanceof filter drops these, along with any
        // non-inet address, before findFirst, which would throw on a null element. Because the
        // first inet address wins, the selector's list order decides the result.
        return proxies.stream()
                .map(Proxy::address)
                .peek(this::logProxyAddress)
                .filter(a -> a instanceof InetSocketAddress)
                .findFirst()
                .map(InetSocketAddress.class::cast)
                .map(this::createResolvedAutomatic)
                .orElseGet(this::fallbackToDisabled);
    }

    /**
     * This is called from peek before filtering, so direct entries are logged too.
     */
    private void logProxyAddress(SocketAddress address) {
        if (address == null) {
            log.debug("Looking at direct proxy (has no address)");
        } else {
            log.debug("Looking at address {} of class {}", address, address.getClass());
        }
    }

    /**
     * getHostName may do a reverse lookup when the address was built from an IP. The int port
     * becomes a decimal string, so 3128 becomes "3128".
     */
    private ResolvedSettings createResolvedAutomatic(InetSocketAddress addr) {
        return ResolvedSettings.builder()
                .enabled(true)
                .host(addr.getHostName())
                .port(String.valueOf(addr.getPort()))
                .build();
    }

    private ResolvedSettings fallbackToDisabled() {
        log.warn("Failed to resolve proxy settings. Falling back to no proxy.");
        return DISABLED;
    }

    private static Object readIeSetting(String name) {
        // Checking existence first turns an absent value into null, which resolveSystem's null and
        // blank checks rely on. Only HKEY_CURRENT_USER is read.
        if (!Advapi32Util.registryValueExists(WinReg.HKEY_CURRENT_USER, IE_PROXY_REGISTRY_PATH, name)) {
            return null;
        }
        return Advapi32Util.registryGetValue(WinReg.HKEY_CURRENT_USER, IE_PROXY_REGISTRY_PATH, name);
    }

    private IssueLoggingPacScriptSource getIssueLoggingPacScriptSource(String url) {
        // The wrapper logs download failures before rethrowing them. The info line is written when
        // the selector is built, not when the script is fetched.
        UrlPacScriptSource source = new UrlPacScriptSource(url);
        IssueLoggingPacScriptSource loggingSource = IssueLoggingPacScriptSource.of(source);
        log.info("Picked PAC proxy selector for URL {}.", url);
        return loggingSource;
    }
}
