/*
 * Schedules a job with the Karaf scheduler using the schedule expression read from the
 * health-check configuration, and removes it again on destroy. init and destroy each build the job
 * name the same way, from the bundle's symbolic name, the bundle version and the job's class name.
 * Because the names match, unschedule removes the job that init scheduled, provided init ran
 * first.
 */
package com.solraria.tisweb.osgi.rtm.healthcheck.scheduler;

import com.solraria.tisweb.osgi.rtm.healthcheck.api.HealthCheckConfigService;

import java.util.StringJoiner;

import org.apache.karaf.scheduler.Job;
import org.apache.karaf.scheduler.ScheduleOptions;
import org.apache.karaf.scheduler.Scheduler;
import org.apache.karaf.scheduler.SchedulerError;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SyncUserDetailsScheduler {

    private static final Logger log = LoggerFactory.getLogger(SyncUserDetailsScheduler.class);

    private final SyncUserDetailsJob job;
    private final HealthCheckConfigService config;
    private final Scheduler scheduler;
    private final Bundle bundle;

    public void init() {
        String jobName = getJobName(job);
        ScheduleOptions options = scheduler.EXPR(config.getSyncUserDetailsSchedule()).name(jobName);
        try {
            scheduler.schedule(job, options);
        } catch (SchedulerError exc) {
            log.warn("Failed to schedule job {}.", jobName, exc.getMessage());
        }
    }

    public void destroy() {
        String jobName = getJobName(job);
        scheduler.unschedule(jobName);
    }

    /**
     * The three parts are joined with colons; for example, bundle "a.b" at version 1.0.0 with job
     * class x.SyncJob gives "a.b:1.0.0:x.SyncJob".
     */
    private String getJobName(Job job) {
        Version version = bundle.getVersion();
        Class clazz = job.getClass();
        StringJoiner joiner = new StringJoiner(":");
        joiner.add(bundle.getSymbolicName());
        joiner.add(version.toString());
        joiner.add(clazz.getCanonicalName());
        return joiner.toString();
    }

    public SyncUserDetailsScheduler(SyncUserDetailsJob job, HealthCheckConfigService config, Scheduler scheduler, Bundle bundle) {
        this.job = job;
        this.config = config;
        this.scheduler = scheduler;
        this.bundle = bundle;
    }
}
