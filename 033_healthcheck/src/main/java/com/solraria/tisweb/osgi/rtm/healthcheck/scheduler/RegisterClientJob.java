/*
 * Scheduled job that registers the authentication client for every account ID not yet registered,
 * then removes its own schedule. Each run checks the existing services and asks which account IDs
 * still lack registration. If none do, it unschedules itself and stores the checked services;
 * otherwise it registers the missing IDs, unschedules itself and stores the checked and newly
 * registered services together. A check or registration failure only logs and returns, leaving the
 * job scheduled so the next trigger retries.
 */
package com.solraria.tisweb.osgi.rtm.healthcheck.scheduler;

import com.solraria.tisweb.osgi.rtm.healthcheck.api.ClientService;
import com.solraria.tisweb.osgi.rtm.healthcheck.api.exception.CheckServiceException;
import com.solraria.tisweb.osgi.rtm.healthcheck.exception.ClientRegistrationException;
import com.solraria.tisweb.osgi.rtm.healthcheck.model.ServiceIds;
import com.solraria.tisweb.osgi.rtm.healthcheck.service.DefaultServiceIdsService;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import org.apache.karaf.scheduler.Job;
import org.apache.karaf.scheduler.JobContext;
import org.apache.karaf.scheduler.Scheduler;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegisterClientJob implements Job {

    private static final Logger log = LoggerFactory.getLogger(RegisterClientJob.class);
    private final ClientService service;
    private final DefaultServiceIdsService serviceIdsService;

    private final Scheduler scheduler;

    private final Bundle bundle;

    @Override
    public void execute(JobContext jobContext) {

        String jobName = getJobName();

        List<ServiceIds> services;
        List<Integer> accountIdsToRegister;
        try {
            services = service.checkService();
            accountIdsToRegister = service.getNotRegisteredAccountIds(services);

            if (accountIdsToRegister.isEmpty()) {
                log.info("Authentication-Client is already registered. Unscheduling {}.", jobName);
                // Unscheduling is by name, and getJobName is also the name RegisterClientScheduler
                // schedules under, so the running schedule is the one removed.
                scheduler.unschedule(jobName);
                // Services are stored even when nothing new was registered, so the stored list
                // matches the latest check.
                serviceIdsService.update(services);
                return;
            }
        } catch (CheckServiceException e) {
            log.warn("Abort Authentication-Client registration job {}: {}", jobName, e.getMessage());
            // Returning without unscheduling keeps the job on its schedule, so the check is tried
            // again on the next trigger.
            return;
        }

        log.info("Trying to register Authentication-Client.");

        List<ServiceIds> registeredServiceId;
        try {
            registeredServiceId = service.registerClient(accountIdsToRegister);
        } catch (final ClientRegistrationException exc) {
            log.warn(exc.getLocalizedMessage());
            // As with a failed check, the job stays scheduled, and the next run checks again from
            // scratch, including which IDs are still unregistered.
            return;
        }

        log.info("Registration process finished successfully. Unscheduling {}.", jobName);
        scheduler.unschedule(jobName);

        // Copied into a new list before appending, so the list returned by checkService is not
        // modified. For example, 2 checked services plus 1 newly registered gives 3 entries to
        // store.
        List<ServiceIds> serviceIds = new ArrayList<>(services);
        serviceIds.addAll(registeredServiceId);

        serviceIdsService.update(serviceIds);

    }

    /**
     * Joins the bundle symbolic name, the bundle version and the canonical class name with colons,
     * e.g. "bundle:1.0.0:package.RegisterClientJob". Because the version is part of the name, each
     * bundle version gets its own schedule name.
     */
    public String getJobName() {
        Version bundleVersion = bundle.getVersion();
        Class<?> jobClass = this.getClass();

        StringJoiner jobName = new StringJoiner(":");
        jobName.add(bundle.getSymbolicName());
        jobName.add(bundleVersion.toString());
        jobName.add(jobClass.getCanonicalName());

        return jobName.toString();
    }

    public RegisterClientJob(ClientService service, DefaultServiceIdsService serviceIdsService, Scheduler scheduler, Bundle bundle) {
        this.service = service;
        this.serviceIdsService = serviceIdsService;
        this.scheduler = scheduler;
        this.bundle = bundle;
    }

}
