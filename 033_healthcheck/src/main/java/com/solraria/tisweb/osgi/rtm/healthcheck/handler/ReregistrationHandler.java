/*
 * Listens for the sub-accounts-changed health check event and reschedules the client registration
 * job. A scheduling error is logged with its message and swallowed, so event delivery does not
 * fail because of it.
 */
package com.solraria.tisweb.osgi.rtm.healthcheck.handler;

import com.solraria.tisweb.osgi.platform.eventmanager.api.DeclarativeEventHandler;
import com.solraria.tisweb.osgi.rtm.healthcheck.event.EventAccessUtils;
import com.solraria.tisweb.osgi.rtm.healthcheck.scheduler.HealthCheckEventTopic;
import com.solraria.tisweb.osgi.rtm.healthcheck.scheduler.RegisterClientScheduler;

import java.util.Collections;
import java.util.List;

import org.apache.karaf.scheduler.SchedulerError;
import org.osgi.service.event.Event;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles health check events and reschedules the client registration job
 * when the sub-accounts change.
 */
public class ReregistrationHandler implements DeclarativeEventHandler {
	private static final Logger log = LoggerFactory.getLogger(ReregistrationHandler.class);

	/**
	 * The only subscribed topic; handleEvent checks the event against the same value directly
	 * rather than against this list.
	 */
	private static final List<String> TOPICS = Collections.singletonList(HealthCheckEventTopic.SUBACCOUNTS_CHANGED.getValue());

	private final RegisterClientScheduler registrationScheduler;

	@Override
	public List<String> getTopics() {
		return TOPICS;
	}

	@Override
	public void handleEvent(Event event) {
		// Throws IllegalArgumentException when the event carries any other topic, so a misrouted
		// event never triggers rescheduling.
		EventAccessUtils.validateTopic(event, HealthCheckEventTopic.SUBACCOUNTS_CHANGED.getValue());
		try {
			registrationScheduler.schedule();
		} catch (SchedulerError exc) {
			log.error("Failed to reschedule the client registration job: {}", exc.getMessage());
		}
	}

	public ReregistrationHandler(final RegisterClientScheduler registrationScheduler) {
		this.registrationScheduler = registrationScheduler;
	}
}
