/*
 * Registers the download key status job with the Karaf scheduler using a cron expression and an
 * on/off flag read from the tachomat configuration. init works out the job name and the settings
 * first; scheduleJob, stop and destroy then find the job through that name, so init must run
 * before them. Scheduling is skipped when a job with that name already exists.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.downloadkey.scheduler;

import java.io.IOException;
import java.util.Dictionary;
import java.util.Objects;
import java.util.Optional;
import java.util.StringJoiner;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.karaf.scheduler.Job;
import org.apache.karaf.scheduler.ScheduleOptions;
import org.apache.karaf.scheduler.Scheduler;
import org.apache.karaf.scheduler.SchedulerError;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;
import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;

@RequiredArgsConstructor @Slf4j
public class DownloadKeyStatusScheduler {

    private static final String TACHOMAT_CONFIG_PID = "com.solraria.tisweb.osgi.dmm.tachomat";

    /**
     * Cron-style expression whose seconds field 0/2 fires the job every two seconds.
     */
    private static final String DEFAULT_SCHEDULE_EXPRESSION = "0/2 * * ? * *";
    /**
     * Configuration property keys read from the tachomat configuration.
     */
    private static final String SCHEDULE_EXPRESSION = "dlkScheduleExpression";
    private static final String SCHEDULER_ACTIVE = "activeDlkScheduler";

    private final ConfigurationAdmin configurationAdmin;

    private final Bundle bundle;
    private final Scheduler scheduler;

    private final Job dlkStatusJob;

    private String jobName;
    @Getter
    private SchedulerSettings schedulerSettings;

    public void init() {
        try {
            // The job name must be set before the settings are used, because the scheduling and
            // activity checks look the job up by this name.
            jobName = getJobName();
            createSchedulerSettings();
            if (schedulerSettings.isActive()) {
                scheduleJob();
            }else {
                log.info("Download key scheduler is turned off.");
            }
        } catch (IOException e) {
            log.error("Failed to schedule dlk status job.", e);
        }
    }

    /**
     * Does nothing if a job with this name is already registered, so calling it twice never
     * schedules the job twice.
     */
    public void scheduleJob() {
        try {
            if (isActive()) {
                log.info("Download key status scheduler is already active");
                return;
            }

            // Naming the options after jobName lets destroy and isActive find this job later.
            ScheduleOptions options = scheduler.EXPR(schedulerSettings.getSchedulerExpression()).name(jobName);
            scheduler.schedule(dlkStatusJob, options);
            log.info("Scheduling job: {}", jobName);

        } catch (SchedulerError e) {
            log.error("Failed to schedule dlk status job", e);
        }
    }

    /**
     * Unschedules only when the configured flag is off; destroy removes the job whatever the flag
     * says.
     */
    public void stop() {
        if (!schedulerSettings.isActive()) {
            destroy();
        }
    }

    public void destroy() {
        try {
            if (isActive()) {
                scheduler.unschedule(jobName);
                log.info("Unscheduled job: {}", jobName);
            }
        } catch (SchedulerError e) {
            log.error("Failed to un schedule dlk status job.", e);
        }
    }

    /**
     * Joins the symbolic name, version and job class with colons, for example
     * "a.b:1.0.0:com.x.DownloadKeyStatusJob".
     */
    private String getJobName() {
        Version version = bundle.getVersion();
        Class<?> jobClass = dlkStatusJob.getClass();

        StringJoiner joiner = new StringJoiner(":");
        joiner.add(bundle.getSymbolicName());
        joiner.add(version.toString());
        joiner.add(jobClass.getCanonicalName());

        return joiner.toString();
    }

    private void createSchedulerSettings() throws IOException {
        // With no properties stored for the configuration, the defaults are used: the two-second
        // expression and inactive.
        schedulerSettings = Optional.ofNullable(configurationAdmin.getConfiguration(TACHOMAT_CONFIG_PID))
                .map(Configuration::getProperties)
                .map(this::buildSchedulerSettings)
                .orElseGet(this::getDefaultSchedulerSettings);
    }

    private SchedulerSettings buildSchedulerSettings(Dictionary<String, Object> properties) {
        return SchedulerSettings.builder()
                .schedulerExpression(checkEmptyString(SCHEDULE_EXPRESSION, properties).orElse(DEFAULT_SCHEDULE_EXPRESSION))
                .active(checkEmptyString(SCHEDULER_ACTIVE, properties).map(Boolean::new).orElse(false))
                .build();
    }

    private SchedulerSettings getDefaultSchedulerSettings() {
        return new SchedulerSettings(DEFAULT_SCHEDULE_EXPRESSION, false);
    }

    /**
     * Treats a missing key and a value whose text is empty in the same way, as absent.
     */
    private Optional<String> checkEmptyString(String key, Dictionary<String, Object> configuration) {
        final String value = Optional.ofNullable(configuration.get(key)).map(Object::toString).orElse("");
        return value.equals("") ? Optional.empty() : Optional.of(value);
    }

    /**
     * The scheduler's job map is keyed by name, so a non-null entry means this job is registered.
     */
    private boolean isActive() throws SchedulerError {
        return Objects.nonNull(scheduler.getJobs().get(jobName));
    }
}
