/*
 * On the identification-file unlock event, reads the card's identification file for the task and
 * then emits authentication success. Errors from any step in the try block, including the success
 * emission itself, are turned into an authentication-failed event. An AuthenticationException is
 * logged under the card-terminal problem code and forwards its own message; any other exception is
 * logged under the unknown code.
 */
package com.solraria.tisweb.osgi.rtm.authentication.event.handler;

import com.solraria.tisweb.osgi.platform.eventmanager.api.DeclarativeEventHandler;
import com.solraria.tisweb.osgi.rtm.authentication.api.AuthenticationEventEmitter;
import com.solraria.tisweb.osgi.rtm.authentication.api.AuthenticationTask;
import com.solraria.tisweb.osgi.rtm.authentication.enums.AuthenticationEventProperty;
import com.solraria.tisweb.osgi.rtm.authentication.enums.AuthenticationEventTopic;
import com.solraria.tisweb.osgi.rtm.authentication.enums.AuthenticationMessage;
import com.solraria.tisweb.osgi.rtm.authentication.event.EventAccessUtils;
import com.solraria.tisweb.osgi.rtm.authentication.exception.AuthenticationException;
import com.solraria.tisweb.osgi.rtm.authentication.service.CardIdentificationDataReaderService;

import java.util.Collections;
import java.util.List;

import org.osgi.service.event.Event;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Event Handler which does what is necessary to unlock the card and read the identification file.
 *
 */
public class CardUnlockEventHandler implements DeclarativeEventHandler {
    private static final Logger log = LoggerFactory.getLogger(CardUnlockEventHandler.class);

    private static final List<String> TOPICS = Collections.singletonList(AuthenticationEventTopic.CARD_IDENTIFICATION_FILE_UNLOCK.getTopic());

    @Override
    public List<String> getTopics() {
        return TOPICS;
    }

    @Override
    public void handleEvent(final Event event) {
        try{

            EventAccessUtils.validateTopic(event, AuthenticationEventTopic.CARD_IDENTIFICATION_FILE_UNLOCK);

            final AuthenticationTask authTask = EventAccessUtils.getProperty(event, AuthenticationEventProperty.TASK_PROPERTY, AuthenticationTask.class);

            // Success is emitted only after this returns; if it throws, the failure path runs
            // instead.
            service.readIdentificationFile(authTask);

            emitter.emitAuthenticationSucceeded(authTask);
        }
        catch (AuthenticationException exc){

            // Every AuthenticationException here is logged as a card-terminal problem, whatever
            // its own message says.
            log.error(AuthenticationMessage.CARD_TERMINAL_PROBLEM.getMessageWithCode());

            // Re-reads the task for the failure event. If the task property was what failed, this
            // throws again and the exception escapes handleEvent.
            final AuthenticationTask authTask = EventAccessUtils.getProperty(event, AuthenticationEventProperty.TASK_PROPERTY, AuthenticationTask.class);

            emitter.emitAuthenticationFailed(authTask, exc, exc.getAuthenticationMessage());
        }
        catch (Exception exc){
            log.error(AuthenticationMessage.UNKNOWN.getMessageWithCode());

            final AuthenticationTask authTask = EventAccessUtils.getProperty(event, AuthenticationEventProperty.TASK_PROPERTY, AuthenticationTask.class);

            // Emits failure without a message argument, since a general exception carries no
            // AuthenticationMessage.
            emitter.emitAuthenticationFailed(authTask, exc);
        }
    }

    private final CardIdentificationDataReaderService service;

    private final AuthenticationEventEmitter emitter;

    public CardUnlockEventHandler(
            final CardIdentificationDataReaderService service,
            final AuthenticationEventEmitter emitter
    ) {
        this.service = service;
        this.emitter = emitter;
    }
}
