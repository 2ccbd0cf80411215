/*
 * Reacts to the credentials-updated event by dropping the old REST token and the stored account
 * IDs, then scheduling the client registration job again. The steps run in that order: if clearing
 * throws IOException, the handler logs and returns without rescheduling, so registration is not
 * restarted after a failed cleanup. A scheduling failure is only logged, so the event handling
 * itself does not fail for that reason.
 */
package com.solraria.tisweb.osgi.rtm.healthcheck.handler;

import com.solraria.tisweb.osgi.platform.eventmanager.api.DeclarativeEventHandler;
import com.solraria.tisweb.osgi.platform.rest.service.MessageConsumerService;
import com.solraria.tisweb.osgi.rtm.healthcheck.enums.SecurityEventTopic;
import com.solraria.tisweb.osgi.rtm.healthcheck.event.EventAccessUtils;
import com.solraria.tisweb.osgi.rtm.healthcheck.scheduler.RegisterClientScheduler;
import com.solraria.tisweb.osgi.rtm.security.api.AccountIdConfiguration;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.apache.karaf.scheduler.SchedulerError;
import org.osgi.service.event.Event;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CredentialsUpdateHandler implements DeclarativeEventHandler {

	private static final Logger log = LoggerFactory.getLogger(CredentialsUpdateHandler.class);

	/**
	 * Single-topic list returned by getTopics and also used to validate each incoming event.
	 */
	private static final List<String> TOPICS = Collections.singletonList(SecurityEventTopic.CREDENTIALS_UPDATED.getTopic());
	private final RegisterClientScheduler registerClientScheduler;
	private final AccountIdConfiguration accountIdConfiguration;
	private final MessageConsumerService consumerService;

	@Override
	public List<String> getTopics() {
		return TOPICS;
	}

	@Override
	public void handleEvent(Event event) {
		// Throws IllegalArgumentException for any other topic before any token or account state is
		// touched.
		EventAccessUtils.validateTopic(event, TOPICS);
		log.info("Rescheduling register client job");
		try {
			consumerService.resetToken();
			accountIdConfiguration.clear();
		} catch (IOException exc) {
			log.error("Couldn't clean old security data");
			return;
		}

		try {
			registerClientScheduler.schedule();
		} catch (SchedulerError schedulerError) {
			log.warn("Couldn't reschedule register client job");
		}
	}

	public CredentialsUpdateHandler(RegisterClientScheduler registerClientScheduler,
									AccountIdConfiguration accountIdConfiguration,
									MessageConsumerService consumerService) {
		this.registerClientScheduler = registerClientScheduler;
		this.accountIdConfiguration = accountIdConfiguration;
		this.consumerService = consumerService;
	}

}
