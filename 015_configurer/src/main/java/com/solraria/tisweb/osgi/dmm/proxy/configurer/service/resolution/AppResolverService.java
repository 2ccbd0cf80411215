package com.solraria.tisweb.osgi.dmm.proxy.configurer.service.resolution;

import com.solraria.tisweb.osgi.dmm.proxy.configuration.api.ProxyConfiguration;
import com.solraria.tisweb.osgi.dmm.proxy.configurer.service.DefaultProxyConfiguration;
import com.solraria.tisweb.osgi.dmm.proxy.configurer.service.ProxyProperties;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeoutException;
import java.util.function.Function;
import java.util.stream.Stream;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.codec.binary.StringUtils;
import org.apache.commons.codec.digest.DigestUtils;
import org.osgi.framework.Bundle;
import org.zeroturnaround.exec.ProcessExecutor;
import org.zeroturnaround.exec.stream.slf4j.Slf4jStream;

/**
 * Service that orchestrates the process of resolving proxy configuration using
 * the proxy configurer resolver app. The service ensures that the app is extracted
 * from bundle to instance directory and the app is ready to use. The resolution
 * method provides result of a resolution performed.
 */
@Slf4j
@RequiredArgsConstructor
public class AppResolverService {
    private static final String JAR_PATH = "proxy-configurer-app.jar";
    /**
     * When the karaf.data property is unset this is null, and the File constructor then resolves
     * the target path against the working directory instead.
     */
    private final String KARAF_DATA = System.getProperty("karaf.data");
    private final File TARGET_FILE = new File(KARAF_DATA, "proxy-configurer-app/app.jar");
    private final Path TARGET_FILE_PATH = TARGET_FILE.toPath();
    private final Bundle bundle;
    private final ObjectMapper mapper = new ObjectMapper();

    /**
     * Extracts the app if it doesn't exist or if it's modified.
     */
    public void init() {
        log.info("Extracting {}...", TARGET_FILE_PATH);
        URL jarUrl = bundle.getResource(JAR_PATH);
        if (jarUrl == null) {
            log.error("Cannot find resource {}.", JAR_PATH);
            return;
        }
        // A checksum match skips extraction, so an unchanged app jar is not rewritten on every
        // start.
        if (isExistingFileTheSame(jarUrl)) {
            log.info("Proxy configurer resolver app was already extracted. Skipping...");
            return;
        }

        try {
            Files.createDirectories(TARGET_FILE_PATH.getParent());
            // Files.copy below fails if the target exists, so any stale jar is removed first.
            Files.deleteIfExists(TARGET_FILE_PATH);
            extractJar(jarUrl);
        } catch (IOException exc) {
            log.error("Cannot extract proxy configurer resolver app jar.", exc);
        }
    }

    /**
     * Resolves the proxy configuration using the resolver app and
     * properties provided via parameters.
     *
     * @param props  properties which should be passed to the application
     * @param uri    uri that is tested against proxy configuration enforced via
     *               properties
     * @return deserialized configuration returned by the resolver app
     */
    public ProxyConfiguration resolve(ProxyProperties props, String uri) {
        String rawResolvedConfig = null;
        try {
            rawResolvedConfig = runResolverApp(props, uri);
            // The app's whole standard output must be one JSON document; any extra text printed to
            // stdout makes parsing fail.
            DefaultProxyConfiguration proxyConfiguration = mapper.readValue(rawResolvedConfig,
                    DefaultProxyConfiguration.class);
            log.info("Resolved app finished with output url:{} port:{}", proxyConfiguration.getHost(), proxyConfiguration.getPort());
            return proxyConfiguration;
        } catch (JsonProcessingException e) {
            // Raw output is logged here because a parse failure gives no other trace of what the
            // app printed.
            log.info("Could not parse app output {}...", rawResolvedConfig);
            log.warn("Failed to resolve proxy settings. Falling back to a no-proxy configuration...", e);
            // Callers always get a configuration back, never an exception; any failure becomes a
            // disabled one.
            return DefaultProxyConfiguration.disabled();
        } catch (IOException | InterruptedException | TimeoutException exc) {
            log.warn("Failed to resolve proxy settings. Falling back to a no-proxy configuration...", exc);
            return DefaultProxyConfiguration.disabled();
        }
    }

    /**
     * Runs the resolver app with properties provided via parameters.
     *
     * @param props  properties which should be passed to the application
     * @param uri    uri that is tested against proxy configuration enforced via
     *               properties
     * @return unprocessed output string resulting from running the app
     */
    private String runResolverApp(ProxyProperties props, String uri) throws IOException, InterruptedException, TimeoutException {
        List<String> args = getArguments(props, uri);
        log.info("Running {}...", args);
        // Only stdout is captured as the result; stderr goes to this class's log at info level so
        // it cannot corrupt the JSON.
        // The password goes in the app's environment, which other local users cannot read, unlike
        // its command line.
        return new ProcessExecutor()
                .command(args)
                .environment(AppProperty.PASSWORD.dstKey, Objects.toString(props.getProxyPassword(), ""))
                .readOutput(true)
                .redirectError(Slf4jStream.of(log).asInfo())
                .execute()
                .outputUTF8();
    }


    /**
     * Returns list of arguments that should be passed to a java process to
     * run the application with passed arguments.
     *
     * @param props  properties which should be passed to the application
     * @param uri    uri that is tested against proxy configuration enforced via
     *               properties
     * @return unmodifiable list of arguments needed to run the process
     */
    private List<String> getArguments(ProxyProperties props, String uri) {
        List<String> args = new ArrayList<>();
        args.add("java");
        // The target uri is always passed, even when it is null, in which case the flag ends in
        // the text "null".
        args.add("-Dproxy.configuration.resolver.target.uri=" + uri);
        // Flags follow enum declaration order and must come before -jar, because anything after
        // the jar path would reach the app as program arguments rather than system properties.
        Stream.of(AppProperty.values())
                .filter(prop -> prop != AppProperty.PASSWORD)
                .map(prop -> prop.getFlag(props))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .forEach(args::add);
        args.add("-jar");
        args.add(TARGET_FILE_PATH.toString());
        // The list is read-only so the logged arguments match the command that is run.
        return Collections.unmodifiableList(args);
    }

    /**
     * USE ONLY DURING INIT.
     *
     * Determines whether existing jar is the same version as jar within this
     * bundle.
     *
     * @param trayIconJarUrl url of the jar within this bundle
     * @return {@code true} if the version is the same, {@code false} otherwise
     */
    private boolean isExistingFileTheSame(URL trayIconJarUrl) {
        // A missing extracted file makes FileInputStream throw, which returns false and so
        // triggers extraction; no separate existence check is needed.
        try (InputStream oldJar = trayIconJarUrl.openStream();
                InputStream jar = new FileInputStream(TARGET_FILE)) {

            final String oldChecksum = DigestUtils.sha256Hex(oldJar);
            final String checksum = DigestUtils.sha256Hex(jar);
            // Equal SHA-256 digests of the bundled and extracted jars are taken as the same
            // version, whatever the file dates.
            return StringUtils.equals(oldChecksum, checksum);
        } catch (IOException exc) {
            log.warn("Problem comparing checksums: {}.", exc.getMessage());
            return false;
        }
    }

    /**
     * USE ONLY DURING INIT.
     *
     * Copies the resolver app from this bundle to a file system.
     *
     * @param resolverAppJarUrl url of the jar within this bundle
     * @throws IOException if method is unable to extract the app
     */
    private void extractJar(URL resolverAppJarUrl) throws IOException {
        try (InputStream resolverAppJarStream = resolverAppJarUrl.openStream()) {
            Files.copy(resolverAppJarStream, TARGET_FILE_PATH);
        }
    }

    @RequiredArgsConstructor
    private static enum AppProperty {
        TYPE("proxy.configuration.resolver.config.type", ProxyProperties::getProxyType),
        URL("proxy.configuration.resolver.config.url", ProxyProperties::getProxyAutoConfigurationUrl),
        HOST("proxy.configuration.resolver.config.host", ProxyProperties::getProxyHost),
        PORT("proxy.configuration.resolver.config.port", ProxyProperties::getProxyPort),
        USERNAME("proxy.configuration.resolver.config.username", ProxyProperties::getProxyUsername),
        PASSWORD("proxy.configuration.resolver.config.password", ProxyProperties::getProxyPassword);

        @NonNull private final String dstKey;
        @NonNull private final Function<ProxyProperties, Object> getter;

        /**
         * Null and empty values produce no flag, so the app sees the property as absent; e.g. a
         * port of 8080 gives -Dproxy.configuration.resolver.config.port=8080.
         */
        Optional<String> getFlag(ProxyProperties props) {
            return Optional.ofNullable(getter.apply(props))
                    .map(Object::toString)
                    .filter(s -> !"".equals(s))
                    .map(value -> "-D" + dstKey + "=" + value);
        }
    }
}
