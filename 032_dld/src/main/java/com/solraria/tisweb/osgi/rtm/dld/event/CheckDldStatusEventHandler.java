/*
 * Reacts to a status-check event by asking DldStatusService for online serial ids and, when any
 * are found, posting a status event through EventAdmin. The incoming event's cardsToRegister
 * property is copied unchanged onto the outgoing event, so a receiver of the status event gets
 * both the serial ids and the cards from the request. An invalid configured URL is logged and
 * swallowed, so no status event follows it.
 */
package com.solraria.tisweb.osgi.rtm.dld.event;

import com.solraria.tisweb.osgi.platform.eventmanager.api.DeclarativeEventHandler;
import com.solraria.tisweb.osgi.rtm.dld.api.DldStatusService;
import com.solraria.tisweb.osgi.rtm.dld.enums.DldEventProperty;
import com.solraria.tisweb.osgi.rtm.dld.enums.DldEventTopic;
import com.solraria.tisweb.osgi.rtm.dld.exception.InvalidUrlException;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CheckDldStatusEventHandler implements DeclarativeEventHandler {

    private static final Logger log = LoggerFactory.getLogger(CheckDldStatusEventHandler.class);
    /**
     * Single-topic list shared by getTopics and the topic check in handleEvent.
     */
    private static final List<String> TOPICS = Collections.singletonList(DldEventTopic.CHECK_DLD_STATUS.getTopic());

    private final DldStatusService dldStatusService;
    private final EventAdmin eventAdmin;

    @Override
    public List<String> getTopics() {
        return TOPICS;
    }

    @Override
    public void handleEvent(Event event) {
        // Throws IllegalArgumentException if the topic is not checkDldStatus, before any lookup is
        // made.
        EventAccessUtils.validateTopic(event, TOPICS);

        try {
            List<String> serialIds = dldStatusService.getOnlineDldSerialIds();

            // An empty result, including the empty list the service returns on a failed request,
            // posts nothing.
            if (serialIds.isEmpty()) {
                return;
            }

            sendDldStatusEvent(serialIds, event);
        } catch (InvalidUrlException e) {
            log.warn("Cannot request dld status. Url is invalid.");
        }
    }

    private void sendDldStatusEvent(List<String> serialIds, Event event) {
        Map<String, Object> properties = new HashMap<>();
        properties.put(DldEventProperty.SERIAL_IDS.getName(), serialIds);
        // Copied as-is from the incoming event, without any presence or type check.
        properties.put(DldEventProperty.CARDS_ID_TO_REGISTER.getName(),
                event.getProperty(DldEventProperty.CARDS_ID_TO_REGISTER.getName()));

        Event statusEmitEvent = new Event(DldEventTopic.DLD_STATUS.getTopic(), properties);
        // postEvent delivers asynchronously, so handleEvent returns without waiting for listeners.
        eventAdmin.postEvent(statusEmitEvent);
    }

    public CheckDldStatusEventHandler(DldStatusService dldStatusService,
                                      EventAdmin eventAdmin) {
        this.dldStatusService = dldStatusService;
        this.eventAdmin = eventAdmin;
    }
}
