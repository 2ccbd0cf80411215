/*
 * Holds two configuration strings, a reminders schedule and a reminders URI pattern, which change
 * only through the setters and are read through the getters; reload only logs that configuration
 * was updated.
 */
package com.solraria.tisweb.osgi.rtm.reminder.service;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigService {
    private static final Logger log = LoggerFactory.getLogger(ConfigService.class);

    private String remindersSchedule;
    /**
     * DefaultRemindersService expects this pattern to contain {accountIds}, which it replaces on
     * each request.
     */
    private String remindersUri;

    public void reload() {
        log.info("Configuration updated.");
    }

    public String getRemindersSchedule() {
        return remindersSchedule;
    }

    public String getRemindersUri() {
        return remindersUri;
    }

    public void setRemindersSchedule(String cfg) {
        remindersSchedule = cfg;
    }

    public void setRemindersUri(String cfg) {
        remindersUri = cfg;
    }
}
