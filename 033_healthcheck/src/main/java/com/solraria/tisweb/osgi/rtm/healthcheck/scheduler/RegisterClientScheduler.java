/*
 * Schedules RegisterClientJob from a configured cron expression under the job's own name, and
 * removes that schedule on destroy. init only logs and delegates to schedule. The options also
 * pass the scheduler.immediate setting as true.
 */
package com.solraria.tisweb.osgi.rtm.healthcheck.scheduler;

import com.solraria.tisweb.osgi.rtm.healthcheck.service.DefaultHealthCheckConfigService;

import java.util.Collections;

import org.apache.karaf.scheduler.ScheduleOptions;
import org.apache.karaf.scheduler.Scheduler;
import org.apache.karaf.scheduler.SchedulerError;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegisterClientScheduler {

    private static final Logger log = LoggerFactory.getLogger(RegisterClientScheduler.class);
    private final Scheduler scheduler;
    private final RegisterClientJob job;
    private final DefaultHealthCheckConfigService config;

    public void init() throws SchedulerError {
        log.info("{} has been initialized.", job.getJobName());
        schedule();
    }

    public void schedule() throws SchedulerError {

        // Naming the options with job.getJobName() lets destroy, and the job itself after a
        // successful registration, unschedule by that same string.
        ScheduleOptions options = scheduler.EXPR(config.getClientRegistrationTimeSchedule())
                .config(Collections.singletonMap("scheduler.immediate", true))
                .name(job.getJobName());

        scheduler.schedule(job, options);
    }

    /**
     * Unschedules by the same name. If the job has already unscheduled itself after registering,
     * nothing is left under that name to remove.
     */
    public void destroy() {
        String jobName = job.getJobName();
        log.info("Destroying {}", jobName);
        scheduler.unschedule(jobName);
    }


    public RegisterClientScheduler(Scheduler scheduler, RegisterClientJob job, DefaultHealthCheckConfigService config) {
        this.scheduler = scheduler;
        this.job = job;
        this.config = config;
    }

}
