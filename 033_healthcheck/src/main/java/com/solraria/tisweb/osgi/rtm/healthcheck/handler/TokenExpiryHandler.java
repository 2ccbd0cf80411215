/*
 * Handles token-expired and token-missing events by sending each topic to its own method through a
 * static topic-to-method map. An expired token first marks the services as expired and then
 * fetches a new token, while a missing token only fetches one. The subscribed topic list is built
 * from the map's keys, so adding a map entry both subscribes to a new topic and handles it.
 */
package com.solraria.tisweb.osgi.rtm.healthcheck.handler;

import com.solraria.tisweb.osgi.platform.eventmanager.api.DeclarativeEventHandler;
import com.solraria.tisweb.osgi.platform.rest.model.TokenTopic;
import com.solraria.tisweb.osgi.rtm.healthcheck.api.ClientService;
import com.solraria.tisweb.osgi.rtm.healthcheck.event.EventAccessUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import org.osgi.service.event.Event;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TokenExpiryHandler implements DeclarativeEventHandler {

	private static final Logger log = LoggerFactory.getLogger(TokenExpiryHandler.class);

	private final ClientService clientService;

	private static final Map<String, BiConsumer<TokenExpiryHandler, Event>> HANDLERS_PER_TOPIC = getHandlersPerTopic();
	/**
	 * Must stay declared after the map, because static fields initialize in textual order and the
	 * keys are read here. The list order follows HashMap iteration.
	 */
	private static final List<String> TOPICS = Collections.unmodifiableList(new ArrayList<>(HANDLERS_PER_TOPIC.keySet()));

	private static Map<String, BiConsumer<TokenExpiryHandler, Event>> getHandlersPerTopic() {
		Map<String, BiConsumer<TokenExpiryHandler, Event>> handlers = new HashMap<>();
		handlers.put(TokenTopic.EXPIRED.getValue(), TokenExpiryHandler::onTokenExpired);
		handlers.put(TokenTopic.MISSING.getValue(), TokenExpiryHandler::onTokenMissing);
		return Collections.unmodifiableMap(handlers);
	}

	@Override
	public List<String> getTopics() {
		return TOPICS;
	}

	@Override
	public void handleEvent(Event event) {
		EventAccessUtils.validateTopic(event, TOPICS);
		// The lookup cannot return null here, because validateTopic has already rejected any topic
		// that is not a map key.
		HANDLERS_PER_TOPIC.get(event.getTopic()).accept(this, event);
	}

	private void onTokenExpired(Event event) {
		clientService.markServicesAsExpired();
		clientService.fetchToken();
	}

	private void onTokenMissing(Event event) {
		clientService.fetchToken();
	}

	public TokenExpiryHandler(ClientService clientService) {
		this.clientService = clientService;
	}
}
