/*
 * Scheduled job whose every run only asks the device service to search for devices; the job
 * context is ignored, and any exception from the search reaches the scheduler.
 */
package com.solraria.tisweb.osgi.rtm.lisle.scheduler;

import com.solraria.tisweb.osgi.rtm.lisle.api.LisleDeviceService;

import lombok.AllArgsConstructor;
import org.apache.karaf.scheduler.Job;
import org.apache.karaf.scheduler.JobContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Get Lisle device to possess connected devices
 */
@AllArgsConstructor
public class LisleDeviceStatusUpdateJob implements Job {

    final private static Logger log = LoggerFactory.getLogger(LisleDeviceStatusUpdateJob.class);

    final private LisleDeviceService lisleDeviceService;


    @Override
    public void execute(JobContext context) {
        lisleDeviceService.findDevices();
    }
}
