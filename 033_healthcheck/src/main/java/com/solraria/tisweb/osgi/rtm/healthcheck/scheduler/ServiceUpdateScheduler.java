/*
 * Registers two jobs with the Karaf scheduler, the service update job and the card update job, and
 * removes both on destroy. Both take their cron expression from the service-update schedule
 * setting. Each is named by its bundle symbolic name, bundle version and job class name joined by
 * colons. init and destroy rebuild these names through getJobName, so unscheduling finds the jobs
 * only while the bundle and job classes match those used when scheduling.
 */
package com.solraria.tisweb.osgi.rtm.healthcheck.scheduler;

import com.solraria.tisweb.osgi.rtm.healthcheck.service.DefaultHealthCheckConfigService;

import java.util.StringJoiner;

import org.apache.karaf.scheduler.Job;
import org.apache.karaf.scheduler.ScheduleOptions;
import org.apache.karaf.scheduler.Scheduler;
import org.apache.karaf.scheduler.SchedulerError;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceUpdateScheduler {

    private static final Logger log = LoggerFactory.getLogger(ServiceUpdateScheduler.class);

    private final Bundle bundle;
    private final Scheduler scheduler;
    private final Job serviceUpdateJob;
    private final Job cardUpdateJob;
    private final DefaultHealthCheckConfigService configService;

    public void init() {
        try {
            ScheduleOptions optionsForServiceJob = scheduler.EXPR(configService.getServiceUpdateTimeSchedule()).name(getJobName(serviceUpdateJob));
            scheduler.schedule(serviceUpdateJob, optionsForServiceJob);

            // Reads the same service update schedule as the service job, so both jobs fire on the
            // same triggers.
            ScheduleOptions optionsForCardJob = scheduler.EXPR(configService.getServiceUpdateTimeSchedule()).name(getJobName(cardUpdateJob));
            scheduler.schedule(cardUpdateJob, optionsForCardJob);
        } catch (final SchedulerError schedulerError) {
            log.error(schedulerError.getLocalizedMessage(), schedulerError);
        }

    }

    public void destroy() {

        // Each call rebuilds its job's name independently, so both unschedule calls run even if
        // one of the jobs was never scheduled.
        scheduler.unschedule(this.getJobName(serviceUpdateJob));
        scheduler.unschedule(this.getJobName(cardUpdateJob));

    }

    /**
     * The name includes the job's runtime class, so the two jobs get distinct names only because
     * their classes differ. Two jobs of the same class would share one name.
     */
    private String getJobName(Job job) {
        Version bundleVersion = bundle.getVersion();
        Class<?> jobClass = job.getClass();

        StringJoiner jobName = new StringJoiner(":");
        jobName.add(bundle.getSymbolicName());
        jobName.add(bundleVersion.toString());
        jobName.add(jobClass.getCanonicalName());

        return jobName.toString();
    }

    public ServiceUpdateScheduler(final Bundle bundle, final Scheduler scheduler, final Job serviceUpdateJob, final Job cardUpdateJob,
            final DefaultHealthCheckConfigService configService) {
        this.bundle = bundle;
        this.scheduler = scheduler;
        this.serviceUpdateJob = serviceUpdateJob;
        this.cardUpdateJob = cardUpdateJob;
        this.configService = configService;
    }

}
