/*
 * Registers the card register job with the Karaf scheduler when init is called and removes it
 * again on destroy. Both calls identify the job by a name built from the bundle's symbolic name,
 * the bundle version and the job's class name, and destroy finds the scheduled job only if it
 * rebuilds the same name.
 */
package com.solraria.tisweb.osgi.rtm.companycard.scheduler;

import com.solraria.tisweb.osgi.rtm.companycard.service.DefaultCompanyCardConfigService;

import java.util.StringJoiner;

import org.apache.karaf.scheduler.ScheduleOptions;
import org.apache.karaf.scheduler.Scheduler;
import org.apache.karaf.scheduler.SchedulerError;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CompanyCardRegisterScheduler {

    private static final Logger log = LoggerFactory.getLogger(CompanyCardRegisterScheduler.class);

    private final Bundle bundle;
    private final DefaultCompanyCardConfigService configService;
    private final CompanyCardRegisterJob cardRegisterJob;
    private final Scheduler scheduler;

    public CompanyCardRegisterScheduler(Bundle bundle,
        DefaultCompanyCardConfigService configService,
        CompanyCardRegisterJob cardRegisterJob,
        Scheduler scheduler) {
        this.bundle = bundle;
        this.configService = configService;
        this.cardRegisterJob = cardRegisterJob;
        this.scheduler = scheduler;
    }

    public void init() {
        try {
            // The schedule expression comes from configuration; if the scheduler rejects it, the
            // error is only logged and init returns normally, leaving the job unscheduled.
            ScheduleOptions options = scheduler.EXPR(configService.getRegisterJobScheduler()).name(getJobName());
            scheduler.schedule(cardRegisterJob, options);
        } catch (SchedulerError schedulerError) {
            log.error("Failed to schedule card register job.");
        }
    }

    public void destroy() {
        scheduler.unschedule(getJobName());
    }

    private String getJobName() {
        Version version = bundle.getVersion();
        Class clazz = cardRegisterJob.getClass();
        // Produces names of the form symbolicName:version:canonicalClassName, joined with colons.
        StringJoiner joiner = new StringJoiner(":");
        joiner.add(bundle.getSymbolicName());
        joiner.add(version.toString());
        joiner.add(clazz.getCanonicalName());
        return joiner.toString();
    }
}
