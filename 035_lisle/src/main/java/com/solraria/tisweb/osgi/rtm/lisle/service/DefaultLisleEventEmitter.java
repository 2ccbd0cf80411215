/*
 * Publishes card insert, card remove and LED state changes as OSGi events through EventAdmin, and
 * each event carries the card position as its only property under the card position key. postEvent
 * hands the event over for asynchronous delivery, so the emit methods return before any handler
 * runs.
 */
package com.solraria.tisweb.osgi.rtm.lisle.service;

import com.solraria.tisweb.osgi.rtm.lisle.api.LisleEventEmitter;
import com.solraria.tisweb.osgi.rtm.lisle.enums.LisleEventDiodeType;
import com.solraria.tisweb.osgi.rtm.lisle.enums.LisleEventProperties;
import com.solraria.tisweb.osgi.rtm.lisle.enums.LisleEventTopic;
import com.solraria.tisweb.osgi.rtm.lisle.model.CardPosition;

import java.util.Collections;

import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultLisleEventEmitter implements LisleEventEmitter {

    private final static Logger log = LoggerFactory.getLogger(DefaultLisleEventEmitter.class);

    private final EventAdmin emitter;

    public DefaultLisleEventEmitter(EventAdmin emitter) {
        this.emitter = emitter;
    }

    @Override
    public void emitNewCardInsert(CardPosition cardPosition) {
        Event event = new Event(LisleEventTopic.CARD_INSERT.getTopic(), Collections.singletonMap(LisleEventProperties.CARD_POSITION.getName(), cardPosition));
        emitter.postEvent(event);
    }

    @Override
    public void emitCardRemove(CardPosition cardPosition) {
        Event event = new Event(LisleEventTopic.CARD_REMOVE.getTopic(), Collections.singletonMap(LisleEventProperties.CARD_POSITION.getName(), cardPosition));
        emitter.postEvent(event);
    }

    @Override
    public void emitDiodeOnOff(CardPosition cardPosition, LisleEventDiodeType diodeTopic) {
        // The topic comes from the diode type itself rather than from a fixed topic constant, so
        // each LED state is its own topic for subscribers.
        Event event = new Event(diodeTopic.getType(), Collections.singletonMap(LisleEventProperties.CARD_POSITION.getName(), cardPosition));
        emitter.postEvent(event);
    }
}
