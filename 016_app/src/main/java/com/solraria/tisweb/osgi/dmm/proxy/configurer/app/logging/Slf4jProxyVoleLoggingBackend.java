/*
 * Adapts Proxy Vole's logger to slf4j and is installed as its backend at startup. Every Proxy Vole
 * message goes to one slf4j logger named after Proxy Vole's util package, so that one logger's
 * configured level governs them all. Each Proxy Vole level maps to the matching slf4j level. An
 * unknown level is treated as INFO, and this class's own logger records a warning about it.
 */
package com.solraria.tisweb.osgi.dmm.proxy.configurer.app.logging;

import com.github.markusbernhardt.proxy.util.Logger;
import com.github.markusbernhardt.proxy.util.Logger.LogBackEnd;
import com.github.markusbernhardt.proxy.util.Logger.LogLevel;

import java.util.function.BiConsumer;

import lombok.extern.slf4j.Slf4j;

import org.slf4j.LoggerFactory;

/**
 * Delegates all Proxy Vole logging to slf4j backend.
 *
 */
@Slf4j
public class Slf4jProxyVoleLoggingBackend implements LogBackEnd {

    // Logger named after the Proxy Vole logging package; all Proxy Vole messages go through it.
    private static final org.slf4j.Logger PACKAGE_LOGGER = LoggerFactory.getLogger(Logger.class.getPackage().getName());

    @Override
    public void log(Class<?> clazz, LogLevel loglevel, String msg, Object... params) {
        BiConsumer<String, Object[]> logFunction = getLogFunction(loglevel);
        // The source class's simple name prefixes the message. For example, msg "x" from
        // PacProxySelector becomes "PacProxySelector: x". The params are passed through unchanged
        // as slf4j arguments.
        logFunction.accept(clazz.getSimpleName() + ": " + msg, params);
    }

    @Override
    public boolean isLogginEnabled(LogLevel logLevel) {
        // This uses the same level mapping as getLogFunction, including the INFO default, so the
        // enabled check agrees with where the message would actually go.
        switch (logLevel) {
            case TRACE:
                return PACKAGE_LOGGER.isTraceEnabled();
            case DEBUG:
                return PACKAGE_LOGGER.isDebugEnabled();
            case INFO:
                return PACKAGE_LOGGER.isInfoEnabled();
            case WARNING:
                return PACKAGE_LOGGER.isWarnEnabled();
            case ERROR:
                return PACKAGE_LOGGER.isErrorEnabled();
            default:
                return PACKAGE_LOGGER.isInfoEnabled();
        }
    }

    private BiConsumer<String, Object[]> getLogFunction(LogLevel logLevel) {
        // Each bound method reference resolves to slf4j's (String, Object...) overload, which is
        // what lets it fit BiConsumer<String, Object[]>.
        switch (logLevel) {
            case TRACE:
                return PACKAGE_LOGGER::trace;
            case DEBUG:
                return PACKAGE_LOGGER::debug;
            case INFO:
                return PACKAGE_LOGGER::info;
            case WARNING:
                return PACKAGE_LOGGER::warn;
            case ERROR:
                return PACKAGE_LOGGER::error;
            default:
                log.warn("Unknown logging level {}. Message will be logged as info.", logLevel);
                return PACKAGE_LOGGER::info;
        }
    }
}
