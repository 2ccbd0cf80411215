package com.solraria.tisweb.osgi.rtm.lisle.service;

import lombok.Getter;
import lombok.Setter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serial settings of the LISLE ports (jSerialComm values: parity 0 = none, stop bits 1 = one) and
 * the Quartz cron schedules of device searching and slot pinging, set from the bundle's PID.
 */
@Getter
@Setter
public class LisleDeviceConfigService {

    private static final Logger log = LoggerFactory.getLogger(LisleDeviceConfigService.class);

    private int baudRate;
    private int dataBits;
    private int stopBits;
    private int parity;
    /**
     * Quartz cron strings with a seconds field; for example, "0/2 * * * * ?" fires every two
     * seconds.
     */
    private String searchingTimeSchedule;
    private String pingingTimeSchedule;

    /**
     * Only logs; the values are read when a port is opened or a job scheduled.
     */
    public void reload() {
        log.info("Configuration updated for Lisle devices.");
    }
}
