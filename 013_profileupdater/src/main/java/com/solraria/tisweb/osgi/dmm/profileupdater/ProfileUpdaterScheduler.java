/*
 * Registers the update job with the Karaf scheduler when updates are enabled. The first run comes
 * after the configured startup delay and then repeats every period, under the name the job
 * reports. destroy unschedules the same job by that name.
 */
package com.solraria.tisweb.osgi.dmm.profileupdater;

import java.time.Duration;
import java.time.Instant;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.karaf.scheduler.ScheduleOptions;
import org.apache.karaf.scheduler.Scheduler;
import org.apache.karaf.scheduler.SchedulerError;

@Slf4j
@AllArgsConstructor
public class ProfileUpdaterScheduler {

    /**
     * Smallest period allowed, in seconds as the log message states.
     */
    private static final int MINIMUM_PERIOD = 1;

    private final ProfileUpdaterConfig config;
    private final Scheduler scheduler;
    private final ProfileUpdateJob updateJob;

    public void init() {
        // When disabled, nothing is scheduled.
        if (this.config.isEnabled()) {
            ScheduleOptions startupSchedule = getStartupRunScheduleOptions();
            schedule(startupSchedule, updateJob);
        }
    }

    private ScheduleOptions getStartupRunScheduleOptions() {
        long delay = config.getStartupDelayInSeconds();

        // A delay of zero or below, for example -5, is clamped to 0, so the first run is due at
        // once.
        if (delay <= 0) {
            log.info("Invalid profile update job delay {}. Scheduling update run as soon as possible.", delay);
            delay = 0;
        }

        int period = config.getPeriod();

        // A period of zero or below, for example 0, is raised to 1.
        if (period < MINIMUM_PERIOD) {
            log.info("Invalid profile update job period {}. Minimum period can be set to {} seccond.", period, MINIMUM_PERIOD);
            period = MINIMUM_PERIOD;
        }

        Duration initialDelay = Duration.ofSeconds(delay);
        log.info("Scheduling profile update job after {} secconds.", initialDelay);
        Date initialTime = Date.from(Instant.now().plus(initialDelay));
        // A times value of -1 means the run repeats without end. For example, a delay of 30 and a
        // period of 60 give a first run 30 seconds from now, then one every 60 seconds.
        return scheduler.AT(initialTime, -1, period);
    }

    public void destroy() {
        this.scheduler.unschedule(updateJob.getName());
    }

    private void schedule(ScheduleOptions namelessOptions, ProfileUpdateJob job) {
        String jobName = job.getName();
        // Naming the options with the job's name lets destroy find and unschedule it.
        ScheduleOptions options = namelessOptions.name(jobName);

        try {
            log.info("Scheduling job {}...", jobName);
            this.scheduler.schedule(job, options);
        }
        catch (SchedulerError exc) {
            log.error("Failed to schedule job {}.", jobName, exc);
        }
    }
}
