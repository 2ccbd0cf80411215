/*
 * Registers the UpdateJob with the Karaf scheduler, but only if updates are enabled when init
 * runs. The first run is delayed after startup, and later runs repeat at a fixed period. A
 * non-positive delay or period from the config falls back to 120 seconds or 90 minutes. The job is
 * scheduled and unscheduled under its getName(), so init and destroy must refer to the same job.
 */
package com.solraria.tisweb.osgi.platform.autoupdate.scheduler;

import com.solraria.tisweb.osgi.platform.autoupdate.config.UpdateConfig;

import java.time.Duration;
import java.time.Instant;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.karaf.scheduler.ScheduleOptions;
import org.apache.karaf.scheduler.Scheduler;

@Slf4j
@AllArgsConstructor
public class AutoupdateScheduler {
    /**
     * In seconds: 2 * 60 = 120.
     */
    private static final int DEFAULT_UPDATE_DELAY = 2 * 60;
    /**
     * In minutes: 3 * 30 = 90.
     */
    private static final int DEFAULT_UPDATE_PERIOD = 3 * 30;

    private final UpdateConfig config;
    private final Scheduler scheduler;
    private final UpdateJob regularJob;

    public void init() {
        if (config.isEnabled())
            scheduleRegularJob();
    }

    private Date getStartupRunDate() {
        int startupDelayInSeconds = config.getStartupDelayInSeconds();
        // Zero or a negative value is replaced by the 120-second default. For example, -5 gives a
        // first run about two minutes from now.
        if (startupDelayInSeconds <= 0) {
            log.info("Invalid startup update delay {}. Scheduling startup run as soon as possible.", startupDelayInSeconds);
            startupDelayInSeconds = DEFAULT_UPDATE_DELAY;
        }
        log.info("Delaying startup update by {}.", startupDelayInSeconds);
        Duration initialDelay = Duration.ofSeconds(startupDelayInSeconds);
        return Date.from(Instant.now().plus(initialDelay));
    }

    private Duration getUpdatePeriodInSeconds() {
        int updateInMinutes = config.getUpdatePeriodInMinutes();
        if (updateInMinutes <= 0) {
            log.info("Invalid startup period {}. Fallback to default.", updateInMinutes);
            updateInMinutes = DEFAULT_UPDATE_PERIOD;
        }

        log.info("Check Update Period {}.", updateInMinutes);
        return Duration.ofMinutes(updateInMinutes);
    }

    public void destroy() {
        scheduler.unschedule(regularJob.getName());
    }

    private void scheduleRegularJob() {
        log.info("Scheduling {}...", regularJob.getName());
        try {
            // AT takes the first run date, -1 for no limit on repetitions, and the period in
            // seconds. For example, a 90-minute period is passed as 5400.
            ScheduleOptions options = scheduler.AT(getStartupRunDate(), -1, getUpdatePeriodInSeconds().getSeconds())
                    .name(regularJob.getName());
            scheduler.schedule(regularJob, options);
        } catch (Exception exc) {
            log.error("Failed to schedule {}.", regularJob.getName(), exc);
        }
    }

}
