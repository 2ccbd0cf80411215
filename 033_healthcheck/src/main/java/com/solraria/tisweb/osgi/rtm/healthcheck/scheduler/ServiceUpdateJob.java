/*
 * Karaf scheduler job that logs a start message and delegates each run to
 * ServiceUpdateHandler.updateClientStatus. It keeps no state between runs apart from the handler
 * reference.
 */
package com.solraria.tisweb.osgi.rtm.healthcheck.scheduler;

import com.solraria.tisweb.osgi.rtm.healthcheck.handler.ServiceUpdateHandler;

import org.apache.karaf.scheduler.Job;
import org.apache.karaf.scheduler.JobContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceUpdateJob implements Job {

    private static final Logger log = LoggerFactory.getLogger(ServiceUpdateJob.class);
    private final ServiceUpdateHandler serviceUpdateHandler;



    /**
     * The JobContext is not used. Any exception from the handler passes up to the scheduler.
     */
    public void execute(JobContext jobContext) {
        log.info("Starting update of RTM services");
        serviceUpdateHandler.updateClientStatus();

    }


    public ServiceUpdateJob (final ServiceUpdateHandler serviceUpdateHandler){
        this.serviceUpdateHandler = serviceUpdateHandler;
    }

}
