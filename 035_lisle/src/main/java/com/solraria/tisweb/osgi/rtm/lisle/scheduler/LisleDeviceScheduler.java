/*
 * Starts and stops the recurring device-search job for this bundle. init logs the OS name, then
 * schedules the search job with the searching expression from configuration. destroy resets the
 * diodes, unregisters each connected device's pinging job and closes its stream, then unschedules
 * the search job. Both methods refer to the job by the same name, built from the bundle's symbolic
 * name, the bundle version and the job's class name.
 */
package com.solraria.tisweb.osgi.rtm.lisle.scheduler;

import com.solraria.tisweb.osgi.rtm.lisle.api.LisleDiodeService;
import com.solraria.tisweb.osgi.rtm.lisle.api.LisleStream;
import com.solraria.tisweb.osgi.rtm.lisle.service.DefaultMultiLisleService;
import com.solraria.tisweb.osgi.rtm.lisle.service.LisleDeviceConfigService;

import java.util.StringJoiner;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.apache.karaf.scheduler.Job;
import org.apache.karaf.scheduler.Scheduler;
import org.apache.karaf.scheduler.SchedulerError;
import org.osgi.framework.Bundle;

/**
 * {@link LisleDeviceScheduler} manages the scheduler service specifically for {@link LisleDeviceStatusUpdateJob}
 * <p>
 * The scheduled {@link LisleDeviceStatusUpdateJob} searches for Lisle devices available on the platform.
 * On destroy, the {@link LisleDevicePingingJob} of every connected device is unregistered as well.
 */
@Slf4j
@AllArgsConstructor
@NoArgsConstructor
public class LisleDeviceScheduler {

    private Bundle bundle;
    private LisleDeviceConfigService config;
    private DefaultMultiLisleService multiLisleService;
    private Scheduler scheduler;
    private Job lisleCardStatusUpdateJob;
    private LisleDiodeService lisleDiodeService;
    private LislePingingDeviceJobDestroyer pingScheduler;

    /**
     * A SchedulerError is only logged, so a failed registration leaves the bundle running without
     * a periodic device search.
     */
    public void init() {
        checkSystemProperties();
        try {
            scheduler.schedule(lisleCardStatusUpdateJob,
                    scheduler.EXPR(config.getSearchingTimeSchedule()).name(getJobName()));
        } catch (SchedulerError schedulerError) {
            log.error(schedulerError.getLocalizedMessage(), schedulerError);
        }
    }

    /**
     * A failure while unregistering or closing one device is logged and the loop moves on to the
     * next device, so the search job is still unscheduled at the end.
     */
    public void destroy() {
        if (multiLisleService.isAnyDeviceConnected()) {
            lisleDiodeService.resetDiodes();
            for (LisleStream lisle : multiLisleService.getDevices()) {
                try {
                    pingScheduler.unregisterPingingJobOnGivenDevice(lisle.getPortName());
                    lisle.close();
                } catch (Exception e) {
                    log.error(e.getLocalizedMessage(), e);
                }
            }
        }
        scheduler.unschedule(getJobName());
    }

    private void checkSystemProperties() {
        String sys = System.getProperty("os.name");
        log.info("LisleBoxAPI is starting on {}.", sys);
    }

    /**
     * Joins the symbolic name, the version and the runtime job class's canonical name with colons.
     * init and destroy must get the same string, or unscheduling will not match the registered
     * job.
     */
    private String getJobName() {
        org.osgi.framework.Version version = bundle.getVersion();
        Class clazz = lisleCardStatusUpdateJob.getClass();
        StringJoiner joiner = new StringJoiner(":");
        joiner.add(bundle.getSymbolicName());
        joiner.add(version.toString());
        joiner.add(clazz.getCanonicalName());
        return joiner.toString();
    }
}
