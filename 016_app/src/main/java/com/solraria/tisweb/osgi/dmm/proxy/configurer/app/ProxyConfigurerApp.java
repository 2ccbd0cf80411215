package com.solraria.tisweb.osgi.dmm.proxy.configurer.app;

import com.solraria.tisweb.osgi.dmm.proxy.configurer.app.data.ProxySettings;
import com.solraria.tisweb.osgi.dmm.proxy.configurer.app.data.ResolvedSettings;
import com.solraria.tisweb.osgi.dmm.proxy.configurer.app.logging.Slf4jProxyVoleLoggingBackend;
import com.solraria.tisweb.osgi.dmm.proxy.configurer.app.resolution.ProxySettingsResolutionService;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.markusbernhardt.proxy.util.Logger;

import java.io.IOException;
import java.net.URI;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * This application's only task is to resolve proxy settings used by system.
 * The results are provided on standard output in the form of JSON object.
 *
 */
@RequiredArgsConstructor
public class ProxyConfigurerApp {

    /**
     * Runs the application. All necessary components are created here.
     *
     * @param args command line arguments
     * @throws IOException when the result could not be serialized
     */
    public static void main(String[] args) throws IOException {
        // Installed before anything else so that any failure, including a missing target URI, is
        // logged and ends the process with exit code 1.
        Thread.UncaughtExceptionHandler exceptionHandler = new ExitOnException();
        Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
        // Routes Proxy Vole's own logging to slf4j before any resolution runs, so library messages
        // are not lost.
        Logger.setBackend(new Slf4jProxyVoleLoggingBackend());

        // An unset or malformed target URI property makes URI.create throw, which the handler
        // above turns into exit code 1.
        URI targetUri = URI.create(AppProperty.TARGET_URI.get());
        SettingsSource source = new SettingsSource();
        ProxySettingsResolutionService resolutionService = new ProxySettingsResolutionService(targetUri);
        ObjectMapper mapper = new ObjectMapper();
        ProxyConfigurerApp app = new ProxyConfigurerApp(source, resolutionService, mapper);
        app.run();
    }

    private final SettingsSource settingsSource;
    private final ProxySettingsResolutionService resolutionService;
    private final ObjectMapper mapper;

    /**
     * Performs proxy settings resolution.
     *
     * @throws IOException when could not serialize
     */
    private void run() throws IOException {
        ProxySettings settings = settingsSource.get();
        ResolvedSettings resolvedSettings = resolutionService.resolve(settings);
        // Standard output carries only the JSON result, so logging must not be configured to write
        // there or the output becomes unparseable.
        this.mapper.writeValue(System.out, resolvedSettings);
    }

    @Slf4j
    private static final class ExitOnException implements Thread.UncaughtExceptionHandler {
        @Override
        public void uncaughtException(Thread t, Throwable exc) {
            // Logs before exiting because System.exit ends the process immediately and nothing
            // after it runs.
            log.error("Unexpected failure.", exc);
            System.exit(1);
        }
    }
}
