/*
 * Karaf scheduler job that, on each run, first removes outdated features and then updates features
 * through UpdateService. It does this only while the config reports updates as enabled, so
 * disabling them stops runs without unscheduling the job. Its name serves as the scheduler key.
 */
package com.solraria.tisweb.osgi.platform.autoupdate.scheduler;

import com.solraria.tisweb.osgi.platform.autoupdate.UpdateService;
import com.solraria.tisweb.osgi.platform.autoupdate.config.UpdateConfig;

import java.util.StringJoiner;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.karaf.scheduler.Job;
import org.apache.karaf.scheduler.JobContext;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

@Slf4j
@AllArgsConstructor
public class UpdateJob implements Job {

    private final Bundle bundle;
    private final UpdateConfig config;
    private final UpdateService updateService;

    @Override
    public void execute(JobContext context) {
        if (config.isEnabled()) {
            update();
        } else {
            log.info("Updates disabled. Skipping...");
        }
    }

    /**
     * The name is the bundle's symbolic name, its version and this class's canonical name joined
     * with colons. It is stable while the bundle version is unchanged.
     */
    public String getName() {
        Version version = this.bundle.getVersion();
        Class<? extends UpdateJob> clazz = this.getClass();
        StringJoiner joiner = new StringJoiner(":");
        joiner.add(this.bundle.getSymbolicName());
        joiner.add(version.toString());
        joiner.add(clazz.getCanonicalName());
        return joiner.toString();
    }

    private void update() {
        // If removal throws, the update step is skipped for this run. Catching Throwable keeps
        // every failure inside the job.
        try {
            updateService.removeOutdatedFeatures();
            updateService.updateFeatures();
        } catch (Throwable exc) {
            log.error("Problem during update.", exc);
        }
    }

}
