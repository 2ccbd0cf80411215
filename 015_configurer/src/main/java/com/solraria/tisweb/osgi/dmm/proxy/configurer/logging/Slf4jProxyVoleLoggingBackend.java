/*
 * Adapts the proxy library's LogBackEnd callbacks to a single SLF4J logger named after that
 * library's Logger package, so all of its output can be tuned as one category. Each library level
 * maps to the matching SLF4J method. An unknown level is written as info, and the enabled check
 * falls back the same way.
 */
package com.solraria.tisweb.osgi.dmm.proxy.configurer.logging;

import com.github.markusbernhardt.proxy.util.Logger;
import com.github.markusbernhardt.proxy.util.Logger.LogLevel;

import java.util.function.BiConsumer;

import lombok.extern.slf4j.Slf4j;

import org.slf4j.LoggerFactory;

@Slf4j
public class Slf4jProxyVoleLoggingBackend implements Logger.LogBackEnd {
	
	/**
	 * The category is the package of the library's Logger class, not this class; both the level
	 * checks and the output go through this one logger.
	 */
	private final static org.slf4j.Logger PACKAGE_LOGGER = LoggerFactory.getLogger(Logger.class.getPackage().getName());
	
	@Override
	public void log(Class<?> clazz, LogLevel loglevel, String msg, Object... params) {
		BiConsumer<String, Object[]> logFunction = getLogFunction(loglevel);
		// Prefixes the caller's simple class name, so a message "x" from class Foo becomes "Foo:
		// x"; params are passed on as the SLF4J placeholder arguments.
		logFunction.accept(clazz.getSimpleName() + ": " + msg, params);
	}

	@Override
	public boolean isLogginEnabled(LogLevel logLevel) {
		switch(logLevel) {
		case TRACE: return PACKAGE_LOGGER.isTraceEnabled();
		case DEBUG: return PACKAGE_LOGGER.isDebugEnabled();
		case INFO: return PACKAGE_LOGGER.isInfoEnabled();
		case WARNING: return PACKAGE_LOGGER.isWarnEnabled();
		case ERROR: return PACKAGE_LOGGER.isErrorEnabled();
		default: return PACKAGE_LOGGER.isInfoEnabled();
		}
	}

	private BiConsumer<String, Object[]> getLogFunction(LogLevel logLevel) {
		switch(logLevel) {
		case TRACE: return PACKAGE_LOGGER::trace;
		case DEBUG: return PACKAGE_LOGGER::debug;
		case INFO: return PACKAGE_LOGGER::info;
		case WARNING: return PACKAGE_LOGGER::warn;
		case ERROR: return PACKAGE_LOGGER::error;
		default:
			// This uses this class's own logger, so the warning about the unknown level appears
			// under this class and not under the library category.
			log.warn("Unknown logging level {}. Message will be logged as info.", logLevel);
			return PACKAGE_LOGGER::info;
		}
	}
}
