/*
 * Registers a job with the Karaf scheduler on a repeating cron trigger, under a name built from
 * the bundle and the job's class. It removes the job by building the same name again, so init and
 * destroy must see the same bundle and job.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.base.scheduler;

import java.util.StringJoiner;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.karaf.scheduler.Job;
import org.apache.karaf.scheduler.ScheduleOptions;
import org.apache.karaf.scheduler.Scheduler;
import org.apache.karaf.scheduler.SchedulerError;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

@AllArgsConstructor
@Slf4j
public class ServerStartupJobScheduler {

    /**
     * Cron expression that fires at second 0 of each minute and every fifth second after it.
     */
    private static final String SCHEDULE = "0/5 * * * * ?";
    private final Bundle bundle;
    private final Scheduler scheduler;
    private final Job job;

    public void init() {
            ScheduleOptions periodicOptions = scheduler.EXPR(SCHEDULE).name(getJobName(job));
        try {
            scheduler.schedule(job,periodicOptions);
        } catch (SchedulerError exc) {
           log.error("Failed to schedule job {}.", periodicOptions.name(),exc);
        }
    }

    public void destroy() {
        scheduler.unschedule(getJobName(job));
    }

    private String getJobName(final Job job) {
        final Version version = bundle.getVersion();
        final Class<?> clazz = job.getClass();

        // Produces names of the form symbolic-name:version:canonical-class-name.
        final StringJoiner joiner = new StringJoiner(":");
        joiner.add(bundle.getSymbolicName());
        joiner.add(version.toString());
        joiner.add(clazz.getCanonicalName());
        return joiner.toString();
    }
}
