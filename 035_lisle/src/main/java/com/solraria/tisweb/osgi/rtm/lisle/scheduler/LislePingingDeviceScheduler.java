/*
 * Registers a recurring LisleDevicePingingJob for a serial device. The job is built from the port
 * plus the shared message, reset, conversion and event services. It is scheduled with the pinging
 * expression from configuration, under a name that ends in the port name.
 * LislePingingDeviceJobDestroyer builds the same name to remove or replace the job.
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
public class LislePingingDeviceScheduler {

    private static final Logger log = LoggerFactory.getLogger(LislePingingDeviceScheduler.class);

    final private Bundle bundle;
    final private Scheduler scheduler;
    final private LisleDeviceConfigService config;
    final private LisleDeviceMessageService messageService;
    final private PortResetService resetService;
    final private ConvertStatus convertStatus;
    final private LisleEventEmitter emitter;

    /**
     * Each call creates a new job, so its occupied-slot memory starts empty. A SchedulerError is
     * only logged, and the device then has no pinging job.
     */
    public void registerNewDevicePingingJob(BlockingLisleSerialPort lisleSerialPort) {
        Job lisleDevicePingingJob = new LisleDevicePingingJob(lisleSerialPort, messageService, resetService, convertStatus, emitter);
        try {
            scheduler.schedule(lisleDevicePingingJob,
                    scheduler.EXPR(config.getPingingTimeSchedule())
                            .name(getJobNameBasedOnPortName(lisleSerialPort.getPortName())));
        } catch (SchedulerError schedulerError) {
            log.error(schedulerError.getLocalizedMessage(), schedulerError);
        }
    }

    /**
     * Example: for port COM3 the name is the symbolic name, the version, the pinging job's
     * canonical class name and COM3, joined by colons.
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
