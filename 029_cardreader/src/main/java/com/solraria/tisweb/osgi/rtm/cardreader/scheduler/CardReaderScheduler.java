/*
 * Registers the card reader job with the Karaf scheduler on init and removes it on destroy. init
 * first sets the smart card IO library property through the detector, so if that throws, nothing
 * is scheduled. Otherwise it schedules the job with the configured expression under a name built
 * from the bundle and the job class. destroy rebuilds that name to unschedule, so both must see
 * the same bundle and job.
 */
package com.solraria.tisweb.osgi.rtm.cardreader.scheduler;

import com.solraria.tisweb.osgi.rtm.cardreader.exception.SmartCardIoLibraryNotFoundException;
import com.solraria.tisweb.osgi.rtm.cardreader.service.CardReaderConfigService;
import com.solraria.tisweb.osgi.rtm.cardreader.service.DefaultSmartCardLibDetector;

import java.util.StringJoiner;

import org.apache.karaf.scheduler.Job;
import org.apache.karaf.scheduler.ScheduleOptions;
import org.apache.karaf.scheduler.Scheduler;
import org.apache.karaf.scheduler.SchedulerError;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CardReaderScheduler {

    private static final Logger log = LoggerFactory.getLogger(CardReaderScheduler.class);

    private final Bundle bundle;
    private final Scheduler scheduler;
    private final Job cardReaderJob;
    private final CardReaderConfigService configService;
    private final DefaultSmartCardLibDetector defaultSmartCardLibDetector;

    public void init() throws SmartCardIoLibraryNotFoundException {
        defaultSmartCardLibDetector.assignSmartCardIoProperty();
        try {
            ScheduleOptions options = scheduler.EXPR(configService.getCardReaderUpdateScheduleTime()).name(getJobName());
            scheduler.schedule(cardReaderJob, options);
        }
        catch (SchedulerError schedulerError) {
            // A scheduling failure is only logged, so init returns normally without a running job.
            log.error("Failed to schedule card status update job.");
        }
    }

    public void destroy() {
        scheduler.unschedule(getJobName());
    }

    private String getJobName() {
        Version version = bundle.getVersion();
        Class clazz = cardReaderJob.getClass();
        StringJoiner joiner = new StringJoiner(":");
        joiner.add(bundle.getSymbolicName());
        joiner.add(version.toString());
        joiner.add(clazz.getCanonicalName());

        // The name joins, with colons, the bundle's symbolic name, the bundle version and the
        // job's canonical class name, so two versions of the bundle get distinct job names.
        return joiner.toString();
    }

    public CardReaderScheduler(Bundle bundle, Scheduler scheduler, Job cardReaderJob, CardReaderConfigService configService, DefaultSmartCardLibDetector defaultSmartCardLibDetector) {
        this.bundle = bundle;
        this.scheduler = scheduler;
        this.cardReaderJob = cardReaderJob;
        this.configService = configService;
        this.defaultSmartCardLibDetector = defaultSmartCardLibDetector;
    }
}
