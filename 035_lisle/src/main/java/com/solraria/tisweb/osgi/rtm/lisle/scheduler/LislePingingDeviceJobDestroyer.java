/*
 * Removes or replaces the pinging job of one device in the scheduler. Each job is found by a name
 * made of the bundle's symbolic name, the bundle version, the pinging job's class name and the
 * device port name. Resetting unschedules the old job, then schedules a fresh
 * LisleDevicePingingJob for the same port with the given reset service, using the pinging
 * expression from configuration.
 */
package com.solraria.tisweb.osgi.rtm.lisle.scheduler;

import com.solraria.tisweb.osgi.rtm.lisle.api.LisleEventEmitter;
import com.solraria.tisweb.osgi.rtm.lisle.api.PortResetService;
import com.solraria.tisweb.osgi.rtm.lisle.function.ConvertStatus;
import com.solraria.tisweb.osgi.rtm.lisle.serialport.BlockingLisleSerialPort;
import com.solraria.tisweb.osgi.rtm.lisle.service.LisleDeviceConfigService;
import com.solraria.tisweb.osgi.rtm.lisle.service.LisleDeviceMessageService;

import java.util.StringJoiner;

import lombok.AllArgsConstructor;
import org.apache.karaf.scheduler.Job;
import org.apache.karaf.scheduler.Scheduler;
import org.apache.karaf.scheduler.SchedulerError;
import org.osgi.framework.Bundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@AllArgsConstructor
public class LislePingingDeviceJobDestroyer {

    private static final Logger log = LoggerFactory.getLogger(LislePingingDeviceJobDestroyer.class);

    final private Bundle bundle;
    final private Scheduler scheduler;
    final private LisleDeviceMessageService messageService;
    final private ConvertStatus convertStatus;
    final private LisleDeviceConfigService config;
    final private LisleEventEmitter emitter;


    public void unregisterPingingJobOnGivenDevice(String devicePortName) {
        scheduler.unschedule(getJobNameBasedOnPortName(devicePortName));
    }

    public void resetPingingJobOnGivenDevice(BlockingLisleSerialPort lisleSerialPort, PortResetService portResetService) {
        // Unscheduling first frees the port's job name. The new job starts with an empty set of
        // occupied slots, so cards already present are reported as inserted again on its first
        // run.
        unregisterPingingJobOnGivenDevice(lisleSerialPort.getPortName());
        Job lisleDevicePingingJob = new LisleDevicePingingJob(lisleSerialPort, messageService, portResetService, convertStatus, emitter);
        try {
            scheduler.schedule(lisleDevicePingingJob,
                    scheduler.EXPR(config.getPingingTimeSchedule())
                            .name(getJobNameBasedOnPortName(lisleSerialPort.getPortName())));
        } catch (SchedulerError schedulerError) {
            log.error(schedulerError.getLocalizedMessage(), schedulerError);
        }
    }

    /**
     * Builds the same colon-joined name as LislePingingDeviceScheduler; the two must stay in step
     * for unscheduling by name to reach jobs registered there.
     */
    private String getJobNameBasedOnPortName(String portName) {
        org.osgi.framework.Version version = bundle.getVersion();
        Class clazz = LisleDevicePingingJob.class;
        StringJoiner joiner = new StringJoiner(":");
        joiner.add(bundle.getSymbolicName());
        joiner.add(version.toString());
        joiner.add(clazz.getCanonicalName());
        joiner.add(portName);
        return joiner.toString();
    }
}
