/*
 * Publishes the authentication module's notifications as OSGi events through EventAdmin.postEvent,
 * which delivers them asynchronously, so no emit method waits for subscribers. Each method only
 * picks a topic and puts the task, card number, command or failure details under the property
 * names from AuthenticationEventProperty. Nothing is kept between calls besides the EventAdmin
 * reference. Single-value events use an immutable singleton map, multi-value ones a HashMap.
 */
package com.solraria.tisweb.osgi.rtm.authentication.service;

import com.solraria.tisweb.osgi.rtm.authentication.api.AuthenticationEventEmitter;
import com.solraria.tisweb.osgi.rtm.authentication.api.AuthenticationTask;
import com.solraria.tisweb.osgi.rtm.authentication.enums.AuthenticationMessage;
import com.solraria.tisweb.osgi.rtm.authentication.model.command.CommandCCAD;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;

import static com.solraria.tisweb.osgi.rtm.authentication.enums.AuthenticationEventProperty.CCAD_PROPERTY;
import static com.solraria.tisweb.osgi.rtm.authentication.enums.AuthenticationEventProperty.EXTENDED_CARD_NUMBER;
import static com.solraria.tisweb.osgi.rtm.authentication.enums.AuthenticationEventProperty.EXTENDED_CARD_NUMBER_FULL_NAME;
import static com.solraria.tisweb.osgi.rtm.authentication.enums.AuthenticationEventProperty.FAILURE_CAUSE_PROPERTY;
import static com.solraria.tisweb.osgi.rtm.authentication.enums.AuthenticationEventProperty.FAILURE_MESSAGE;
import static com.solraria.tisweb.osgi.rtm.authentication.enums.AuthenticationEventProperty.IDENTIFICATION_DATA;
import static com.solraria.tisweb.osgi.rtm.authentication.enums.AuthenticationEventProperty.TASK_PROPERTY;
import static com.solraria.tisweb.osgi.rtm.authentication.enums.AuthenticationEventTopic.AUTHENTICATION_COULD_NOT_START;
import static com.solraria.tisweb.osgi.rtm.authentication.enums.AuthenticationEventTopic.AUTHENTICATION_FAILED;
import static com.solraria.tisweb.osgi.rtm.authentication.enums.AuthenticationEventTopic.AUTHENTICATION_SUCCEEDED;
import static com.solraria.tisweb.osgi.rtm.authentication.enums.AuthenticationEventTopic.DIODE_REGISTRATION_FAILED;
import static com.solraria.tisweb.osgi.rtm.authentication.enums.AuthenticationEventTopic.GOT_CMRR;
import static com.solraria.tisweb.osgi.rtm.authentication.enums.AuthenticationEventTopic.HANDLE_CCAD_RETRY_NECESSARY;
import static com.solraria.tisweb.osgi.rtm.authentication.enums.AuthenticationEventTopic.HANDLE_ENCRYPTED_IDENTIFICATION_DATA;
import static com.solraria.tisweb.osgi.rtm.authentication.enums.AuthenticationEventTopic.START_AUTHENTICATION;
import static com.solraria.tisweb.osgi.rtm.authentication.enums.AuthenticationEventTopic.START_DIODE_INDICATION_FOR_AUTHENTICATION;
import static com.solraria.tisweb.osgi.rtm.authentication.enums.AuthenticationEventTopic.STOP_DIODE_INDICATION_FOR_AUTHENTICATION;

@Slf4j
public class DefaultAuthenticationEventEmitter implements AuthenticationEventEmitter {

    /**
     * The only state; every emit method posts through it.
     */
    private final EventAdmin eventAdmin;

    @Override
    public void emitStartAuthentication(AuthenticationTask authTask) {
        // Subscribers read the task to authenticate from the TASK_PROPERTY key.
        Map<String, AuthenticationTask> properties = Collections.singletonMap(TASK_PROPERTY.getName(), authTask);
        Event event = new Event(START_AUTHENTICATION.getTopic(), properties);
        eventAdmin.postEvent(event);
    }

    @Override
    public void emitCmrrReceived(AuthenticationTask authTask) {
        // DefaultAuthenticationInitService calls this once the CMRG request has been answered and
        // any error response has been handled without throwing.
        Map<String, AuthenticationTask> properties = Collections.singletonMap(TASK_PROPERTY.getName(), authTask);
        Event event = new Event(GOT_CMRR.getTopic(), properties);
        eventAdmin.postEvent(event);
    }

    @Override
    public void emitCcadRetryNecessary(CommandCCAD ccad, AuthenticationTask authTask) {
        // Both values travel in one event so the follow-up CCAD stays paired with its task;
        // DTADService posts this after the card answers a DTAD APDU.
        Map<String, Object> properties = new HashMap<>();
        properties.put(CCAD_PROPERTY.getName(), ccad);
        properties.put(TASK_PROPERTY.getName(), authTask);

        Event event = new Event(HANDLE_CCAD_RETRY_NECESSARY.getTopic(), properties);
        eventAdmin.postEvent(event);
    }

    @Override
    public void emitIdentificationDataIsReady(String cardId, byte[] data) {
        // The card id is keyed under EXTENDED_CARD_NUMBER, not the EXTENDED_CARD_NUMBER_FULL_NAME
        // key the diode events use.
        Map<String, Object> properties = new HashMap<>();
        properties.put(EXTENDED_CARD_NUMBER.getName(), cardId);
        properties.put(IDENTIFICATION_DATA.getName(), data);

        Event event = new Event(HANDLE_ENCRYPTED_IDENTIFICATION_DATA.getTopic(), properties);
        eventAdmin.postEvent(event);
    }

    @Override
    public void emitCustomEvent(Event event) {
        // Posts a caller-built event as is, such as the one DTADService gets from
        // createAssociatedEvent after a successful DTAD result.
        eventAdmin.postEvent(event);
    }

    @Override
    public void emitDiodeLedGreenFlashing(String extendedSerialNumber) {
        // The three diode methods differ only by topic. Green flashing maps to
        // START_DIODE_INDICATION_FOR_AUTHENTICATION, steady green to
        // STOP_DIODE_INDICATION_FOR_AUTHENTICATION and off to DIODE_REGISTRATION_FAILED.
        Event event = new Event(START_DIODE_INDICATION_FOR_AUTHENTICATION.getTopic(),
                Collections.singletonMap(EXTENDED_CARD_NUMBER_FULL_NAME.getName(), extendedSerialNumber));
        eventAdmin.postEvent(event);
    }

    @Override
    public void emitDiodeLedGreen(String extendedSerialNumber) {
        Event event = new Event(STOP_DIODE_INDICATION_FOR_AUTHENTICATION.getTopic(),
                Collections.singletonMap(EXTENDED_CARD_NUMBER_FULL_NAME.getName(), extendedSerialNumber));
        eventAdmin.postEvent(event);
    }

    @Override
    public void emitDiodeLedOff(String extendedSerialNumber) {
        Event event = new Event(DIODE_REGISTRATION_FAILED.getTopic(),
                Collections.singletonMap(EXTENDED_CARD_NUMBER_FULL_NAME.getName(), extendedSerialNumber));
        eventAdmin.postEvent(event);
    }

    @Override
    public void emitAuthenticationSucceeded(AuthenticationTask task) {
        Event event = new Event(AUTHENTICATION_SUCCEEDED.getTopic(),
                Collections.singletonMap(TASK_PROPERTY.getName(), task));
        eventAdmin.postEvent(event);
    }

    @Override
    public void emitAuthenticationFailed(AuthenticationTask task, Throwable failureCause) {
        // The cause is logged with its stack trace here because the delegate only publishes it;
        // failureCause must not be null, since its message is read first. UNKNOWN then supplies
        // the failure message.
        log.error(failureCause.getLocalizedMessage(), failureCause);
        emitAuthenticationFailed(task, failureCause, AuthenticationMessage.UNKNOWN);
    }

    @Override
    public void emitAuthenticationFailed(AuthenticationTask task, Throwable failureCause, AuthenticationMessage authenticationMessage) {
        // The message is stored as formatted text with its code, not as the enum, next to the raw
        // cause and the task.
        HashMap<String, Object> properties = new HashMap<>();
        properties.put(FAILURE_CAUSE_PROPERTY.getName(), failureCause);
        properties.put(FAILURE_MESSAGE.getName(), authenticationMessage.getMessageWithCode());
        properties.put(TASK_PROPERTY.getName(), task);
        Event event = new Event(AUTHENTICATION_FAILED.getTopic(), properties);
        eventAdmin.postEvent(event);
    }

    @Override
    public void emitAuthenticationCannotStart(AuthenticationTask task) {
        // DefaultAuthenticationInitService posts this instead of throwing when the terminal or
        // card check fails.
        Event event = new Event(AUTHENTICATION_COULD_NOT_START.getTopic(),
                Collections.singletonMap(TASK_PROPERTY.getName(), task));
        eventAdmin.postEvent(event);
    }

    public DefaultAuthenticationEventEmitter(EventAdmin eventAdmin) {
        this.eventAdmin = eventAdmin;
    }
}
