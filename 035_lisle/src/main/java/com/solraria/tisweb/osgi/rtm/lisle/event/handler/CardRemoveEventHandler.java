/*
 * Forwards card-removal events to the card status service. The topic is validated first, then the
 * card position taken from the event is passed on as-is. Any exception from the service propagates
 * to the caller, because nothing is caught here.
 */
package com.solraria.tisweb.osgi.rtm.lisle.event.handler;

import com.solraria.tisweb.osgi.platform.eventmanager.api.DeclarativeEventHandler;
import com.solraria.tisweb.osgi.rtm.lisle.api.CardStatusService;
import com.solraria.tisweb.osgi.rtm.lisle.enums.LisleEventProperties;
import com.solraria.tisweb.osgi.rtm.lisle.enums.LisleEventTopic;
import com.solraria.tisweb.osgi.rtm.lisle.event.EventAccessUtils;
import com.solraria.tisweb.osgi.rtm.lisle.model.CardPosition;

import java.util.Collections;
import java.util.List;

import org.osgi.service.event.Event;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CardRemoveEventHandler implements DeclarativeEventHandler {

    private static final Logger log = LoggerFactory.getLogger(CardRemoveEventHandler.class);

    /**
     * The same single-topic list serves both subscription and validation, so only card-remove
     * events pass.
     */
    private static final List<String> TOPICS = Collections.singletonList(LisleEventTopic.CARD_REMOVE.getTopic());

    private final CardStatusService cardStatusService;

    public CardRemoveEventHandler(CardStatusService cardStatusService) {
        this.cardStatusService = cardStatusService;
    }

    @Override
    public List<String> getTopics() {
        return TOPICS;
    }

    @Override
    public void handleEvent(Event event) {
        EventAccessUtils.validateTopic(event, TOPICS);
        CardPosition cardPosition = (CardPosition) event.getProperty(LisleEventProperties.CARD_POSITION.getName());
        // A missing position property reaches the service as null, because no check is made here.
        cardStatusService.handleCardRemove(cardPosition);
    }

}
