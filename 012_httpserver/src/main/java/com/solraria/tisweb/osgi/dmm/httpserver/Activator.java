/*
 * OSGi bundle activator that only logs bundle startup along with the Java runtime name and
 * version; stopping the bundle does nothing.
 */
package com.solraria.tisweb.osgi.dmm.httpserver;

import lombok.extern.slf4j.Slf4j;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

@Slf4j
public class Activator implements BundleActivator {

    @Override
    public void start(BundleContext bundleContext) {
        log.info("Starting dmm http bundle");
        log.info("Java version: {} {}", System.getProperty("java.runtime.name"), System.getProperty("java.version"));
    }

    @Override
    public void stop(BundleContext bundleContext) throws Exception {

    }
}
