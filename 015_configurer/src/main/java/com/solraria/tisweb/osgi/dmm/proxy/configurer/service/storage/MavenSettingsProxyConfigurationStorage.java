package com.solraria.tisweb.osgi.dmm.proxy.configurer.service.storage;

import com.solraria.tisweb.osgi.dmm.proxy.configuration.api.ProxyConfiguration;
import com.solraria.tisweb.osgi.dmm.proxy.configuration.api.ProxyConfigurationStorage;
import com.solraria.tisweb.osgi.dmm.proxy.configurer.exception.MavenUrlBundleRestartException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.maven.settings.Proxy;
import org.apache.maven.settings.Settings;
import org.apache.maven.settings.io.xpp3.SettingsXpp3Reader;
import org.apache.maven.settings.io.xpp3.SettingsXpp3Writer;
import org.codehaus.plexus.util.xml.pull.XmlPullParserException;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;

/**
 * {@link ProxyConfigurationStorage} implementation for Maven settings.
 */
@Slf4j
@RequiredArgsConstructor
public class MavenSettingsProxyConfigurationStorage implements ProxyConfigurationStorage {

    /**
     * This path is relative, so it resolves against the process working directory.
     */
    static final String SETTINGS_PATH = "etc/mvn-settings.xml";
    static final String MAVEN_URL_BUNDLE = "org.ops4j.pax.url.mvn";

    private static final String PROXY_ID = "edge-server-proxy";
    private static final String PROTOCOL = "http";

    private final BundleContext bundleContext;

    @Override
    public void setConfiguration(ProxyConfiguration config) {
        log.info("Configuring proxy for Maven...");
        try {
            Settings settings = readSettings();

            List<Proxy> newProxies = createProxies(config);

            // Comparing with the new list avoids a rewrite and bundle restart when nothing
            // changed; when the config is disabled, an empty proxy list matches here only if the
            // file holds no proxies.
            if (Objects.equals(settings.getProxies(), newProxies)) {
                log.info("Maven proxy configuration already up to date.");
                return;
            }

            settings.setProxies(newProxies);
            log.info("Saving updated Maven proxy settings...");
            // The file is rewritten from the parsed model, so content the reader did not keep does
            // not survive.
            saveSettings(settings);
        } catch (IOException | NumberFormatException | XmlPullParserException exc) {
            log.warn("Failed to update Maven proxy configuration.", exc);
            return;
        }

        // A restart is attempted only after a successful save, since the early return above skips
        // it when nothing changed.
        try {
            log.info("Restarting PAX Maven URL bundle to reload proxy configuration...");
            restartMavenUrlHandlerBundle();
        } catch (MavenUrlBundleRestartException exc) {
            log.warn("Failed to restart PAX Maven URL bundle.", exc);
        }
    }

    /**
     * Convenience method for creating Maven proxies from a proxy configuration.
     *
     * Method ties together methods from ProxyConfiguration and Maven Proxy
     * classes.
     *
     * @param config configuration used by the method to populate proxies
     */
    private List<Proxy> createProxies(ProxyConfiguration config) {
        if (!config.isEnabled()) {
            return Collections.emptyList();
        }

        Proxy proxy = new Proxy();
        proxy.setId(PROXY_ID);
        // This is always true here, because disabled configs return before this point.
        proxy.setActive(config.isEnabled());
        proxy.setProtocol(PROTOCOL);
        proxy.setHost(config.getHost());
        // A null, empty, negative or non-numeric port throws NumberFormatException; a value above
        // the int range is also rejected.
        proxy.setPort(Integer.parseUnsignedInt(config.getPort()));
        proxy.setUsername(config.getUsername());
        proxy.setPassword(config.getPassword());
        return Collections.singletonList(proxy);
    }

    /**
     * Reads settings.xml file under {@value #SETTINGS_PATH} from a filesystem.
     *
     * @throws IOException if method is unable to locate the file
     * @throws XmlPullParserException if the file cannot be parsed
     *
     * @return representation of the settings as {@link org.apache.maven.settings.Settings} class
     */
    private Settings readSettings() throws IOException, XmlPullParserException {
        try(InputStream input = new FileInputStream(new File(SETTINGS_PATH))) {
            return new SettingsXpp3Reader().read(input);
        }
    }

    /**
     * Serializes {@link org.apache.maven.settings.Settings} to a
     * {@value #SETTINGS_PATH} file.
     *
     * @throws IOException if method is unable to locate the file or write to
     *
     * @param settings settings that should be serialized to a settings file
     */
    private void saveSettings(Settings settings) throws IOException {
        try(OutputStream output = new FileOutputStream(new File(SETTINGS_PATH))) {
            new SettingsXpp3Writer().write(output, settings);
        }
    }

    /**
     * Restart {@value #MAVEN_URL_BUNDLE} bundle.
     *
     * The bundle needs to be restarted after every change to settings.xml file,
     * so changes are picked up.
     *
     * @throws MavenUrlBundleRestartException if the bundle is missing or when
     *         stopping/starting fails
     */
    private void restartMavenUrlHandlerBundle() throws MavenUrlBundleRestartException {
        // Only the first bundle with this symbolic name is restarted if several are installed.
        Optional<Bundle> optionalMavenUrlBundle = Stream.of(bundleContext.getBundles())
                .filter(bundle -> MAVEN_URL_BUNDLE.equals(bundle.getSymbolicName()))
                .findFirst();

        Bundle mavenUrlBundle = optionalMavenUrlBundle
                .orElseThrow(() -> new MavenUrlBundleRestartException(String.format("Couldn't find %s bundle.", MAVEN_URL_BUNDLE)));

        log.info("Restarting {} bundle", MAVEN_URL_BUNDLE);
        try {
            // Stop and start are separate so that a failure message names the step that failed; if
            // start fails, the bundle remains stopped.
            mavenUrlBundle.stop();
        } catch (BundleException exc) {
            throw new MavenUrlBundleRestartException(String.format("Couldn't stop %s bundle", MAVEN_URL_BUNDLE), exc);
        }

        try {
            mavenUrlBundle.start();
        } catch (BundleException exc) {
            throw new MavenUrlBundleRestartException(String.format("Couldn't start %s bundle", MAVEN_URL_BUNDLE), exc);
        }
    }
}
