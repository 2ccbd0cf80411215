/*
 * Karaf scheduler job that logs a start message on each run and hands the whole card status update
 * to UpdateStatusService.updateCardStatus. Any exception from that call is not caught here.
 */
package com.solraria.tisweb.osgi.rtm.healthcheck.scheduler;

import com.solraria.tisweb.osgi.rtm.healthcheck.api.UpdateStatusService;

import org.apache.karaf.scheduler.Job;
import org.apache.karaf.scheduler.JobContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CardUpdateJob implements Job {

	private static final Logger log = LoggerFactory.getLogger(CardUpdateJob.class);

	private final UpdateStatusService statusService;

	@Override
	public void execute(JobContext context) {
		log.info("Starting card update job.");

		statusService.updateCardStatus();
	}

	public CardUpdateJob(UpdateStatusService statusService) {
		this.statusService = statusService;
	}
}
