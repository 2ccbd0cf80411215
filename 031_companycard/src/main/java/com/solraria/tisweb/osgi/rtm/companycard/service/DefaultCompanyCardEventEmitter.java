/*
 * Publishes the module's card registration events through the OSGi EventAdmin. Each method builds
 * an Event from a topic enum and one or two property keys from a property enum, then posts it with
 * postEvent. That call delivers asynchronously, so callers return before any handler runs. The
 * register job uses the registration-needed event, and the registration service uses the two diode
 * events to report the outcome of each card update.
 */
package com.solraria.tisweb.osgi.rtm.companycard.service;

import com.solraria.tisweb.osgi.rtm.companycard.api.CompanyCardEventEmitter;
import com.solraria.tisweb.osgi.rtm.companycard.enums.CompanyCardRegistrationEventProperties;
import com.solraria.tisweb.osgi.rtm.companycard.enums.CompanyCardRegistrationEventTopics;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultCompanyCardEventEmitter implements CompanyCardEventEmitter {

    private static final Logger log = LoggerFactory.getLogger(DefaultCompanyCardEventEmitter.class);
    private final EventAdmin eventAdmin;

    public DefaultCompanyCardEventEmitter(EventAdmin eventAdmin) {
        this.eventAdmin = eventAdmin;
    }

    @Override
    public void emitCardsNeedRegistration(List<String> cards) {
        // The event carries a single property, the card list, under the cards-to-register key.
        Event event =
            new Event(
                CompanyCardRegistrationEventTopics.CHECK_DLD_STATUS.getTopic(),
                Collections.singletonMap(CompanyCardRegistrationEventProperties.CARDS_ID_TO_REGISTER.getName(), cards));
        eventAdmin.postEvent(event);
    }

    @Override
    public void emitCardsAndDldIsReady(List<String> cards, List<String> dldIds) {
        // A mutable map is needed here because this event carries two properties: the card ids and
        // the DLD serial ids.
        Map<String, Object> properties = new HashMap<>();
        properties.put(CompanyCardRegistrationEventProperties.CARDS_ID_TO_REGISTER.getName(), cards);
        properties.put(CompanyCardRegistrationEventProperties.DLD_SERIAL_IDS.getName(), dldIds);
        Event event = new Event(CompanyCardRegistrationEventTopics.START_NEW_REGISTRATION.getTopic(), properties);
        eventAdmin.postEvent(event);
    }

    @Override
    public void emitDiodeForRegistrationFailure(String extendedSerialNumber) {
        // The failure and success diode events differ only in topic; both carry just the extended
        // serial number.
        Event event =
            new Event(
                CompanyCardRegistrationEventTopics.DIODE_REGISTRATION_FAILED.getTopic(),
                Collections.singletonMap(CompanyCardRegistrationEventProperties.EXTENDED_SERIAL_NUMBER.getName(), extendedSerialNumber));
        eventAdmin.postEvent(event);
    }

    @Override
    public void emitDiodeForRegistrationSuccess(String extendedSerialNumber) {
        Event event =
            new Event(
                CompanyCardRegistrationEventTopics.DIODE_REGISTRATION_SUCCESS.getTopic(),
                Collections.singletonMap(CompanyCardRegistrationEventProperties.EXTENDED_SERIAL_NUMBER.getName(), extendedSerialNumber));
        eventAdmin.postEvent(event);
    }
}
