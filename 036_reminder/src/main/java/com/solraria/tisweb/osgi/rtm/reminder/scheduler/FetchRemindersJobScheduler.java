/*
 * Registers the reminder-fetching job with the Karaf scheduler under a cron-style expression read
 * from ConfigService, and removes it again. init first unschedules any earlier registration under
 * the same name, then schedules only when the configured expression is non-blank. init and destroy
 * share one lock, so a re-initialisation cannot interleave with another init or destroy.
 * Scheduling and unscheduling both derive the job name from the bundle and the job class.
 */
package com.solraria.tisweb.osgi.rtm.reminder.scheduler;

import com.solraria.tisweb.osgi.rtm.reminder.service.ConfigService;

import java.util.Optional;
import java.util.StringJoiner;

import lombok.AllArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.apache.karaf.scheduler.Job;
import org.apache.karaf.scheduler.ScheduleOptions;
import org.apache.karaf.scheduler.Scheduler;
import org.apache.karaf.scheduler.SchedulerError;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@AllArgsConstructor
public class FetchRemindersJobScheduler {
    private static final Logger log = LoggerFactory.getLogger(FetchRemindersJobScheduler.class);
    /**
     * The array serves only as a monitor. destroy re-enters it from init, which Java's reentrant
     * monitors allow.
     */
    private final Object lock = new Object[0];

    private final ConfigService configService;
    private final Bundle bundle;
    private final Scheduler scheduler;
    private final Job fetchRemindersJob;

    public void init() {
        synchronized (lock) {
            destroy();
            log.info("Initializing the fetch reminders job scheduler.");
            scheduleJobIfScheduleSet();
        }
    }

    public void destroy() {
        synchronized (lock) {
            scheduler.unschedule(getJobName());
        }
    }

    private void scheduleJobIfScheduleSet() {
        getScheduleOptionsIfSet()
                .ifPresent(this::scheduleJobWithOptions);
    }

    private void scheduleJobWithOptions(ScheduleOptions options) {
        try {
            scheduler.schedule(fetchRemindersJob, options);
        } catch (SchedulerError exc) {
            log.error("Failed to schedule fetch reminders list job.", exc);
        }
    }

    private Optional<ScheduleOptions> getScheduleOptionsIfSet() {
        return getOptionsWithSchedule()
                .map(this::addNameToOptions);
    }

    private Optional<ScheduleOptions> getOptionsWithSchedule() {
        // A null or blank schedule yields an empty Optional, which leaves the job unscheduled
        // after init.
        return Optional.ofNullable(configService.getRemindersSchedule())
                .filter(StringUtils::isNotBlank)
                .map(scheduler::EXPR);
    }

    private ScheduleOptions addNameToOptions(ScheduleOptions opts) {
        return opts.name(getJobName());
    }

    private String getJobName() {
        Version version = bundle.getVersion();
        Class clazz = fetchRemindersJob.getClass();

        // Example: symbolic name reminder-bundle, version 1.2.0 and job class
        // pkg.FetchRemindersJob give "reminder-bundle:1.2.0:pkg.FetchRemindersJob". unschedule
        // finds the job only if this name matches the one used at scheduling.
        StringJoiner joiner = new StringJoiner(":");
        joiner.add(bundle.getSymbolicName());
        joiner.add(version.toString());
        joiner.add(clazz.getCanonicalName());

        return joiner.toString();
    }
}
