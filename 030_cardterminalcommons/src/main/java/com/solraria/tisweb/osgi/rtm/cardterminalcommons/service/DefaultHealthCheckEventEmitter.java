/*
 * Posts an OSGi event on the card-expiration topic, with the card serial number under the
 * extendedSerialNumber property, so that listeners can flash the red diode. postEvent delivers
 * asynchronously, so this method returns before any handler runs.
 */
package com.solraria.tisweb.osgi.rtm.cardterminalcommons.service;

import com.solraria.tisweb.osgi.rtm.cardterminalcommons.api.HealthCheckEventEmitter;
import com.solraria.tisweb.osgi.rtm.cardterminalcommons.enums.HealthCheckEventProperties;
import com.solraria.tisweb.osgi.rtm.cardterminalcommons.enums.HealthCheckEventTopics;

import java.util.Collections;

import lombok.RequiredArgsConstructor;

import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiredArgsConstructor
public class DefaultHealthCheckEventEmitter implements HealthCheckEventEmitter {

    private static final Logger log = LoggerFactory.getLogger(DefaultHealthCheckEventEmitter.class);
    private final EventAdmin emitter;

    @Override
    public void emitDiodeForExpiredCard(String extendedSerialNumber) {
        Event event = new Event(HealthCheckEventTopics.INDICATE_CARD_EXPIRATION.getTopic(),
                Collections.singletonMap(HealthCheckEventProperties.EXTENDED_SERIAL_NUMBER.getName(),
                        extendedSerialNumber));
        emitter.postEvent(event);
    }
}
