/*
 * Bundle activator for the device core. On start it runs the smart card library lookup between two
 * log lines, and stop only logs.
 */
package com.solraria.tisweb.osgi.dmm.device.core;

import lombok.extern.slf4j.Slf4j;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

@Slf4j
public class Activator implements BundleActivator {

    @Override
    public void start(BundleContext bundleContext) {
        log.info("Starting device core bundle");
        CardApiDriverLoader.loadDrivers();
    	log.info("Started device core bundle");
    }

    @Override
    public void stop(BundleContext bundleContext) {
        log.info("Stopped device core bundle");
    }
}
