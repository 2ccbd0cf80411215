/*
 * Starts an authentication run when a start-authentication event arrives: it checks the topic,
 * reads the task from the event and passes it to the init service. Failures are not rethrown but
 * turned into an authentication-failed event through the emitter. That event carries the
 * exception's own message when it is an AuthenticationException; any other exception is logged
 * under a generic unknown-error code instead.
 */
package com.solraria.tisweb.osgi.rtm.authentication.event.handler;

import com.solraria.tisweb.osgi.platform.eventmanager.api.DeclarativeEventHandler;
import com.solraria.tisweb.osgi.rtm.authentication.api.AuthenticationEventEmitter;
import com.solraria.tisweb.osgi.rtm.authentication.api.AuthenticationInitService;
import com.solraria.tisweb.osgi.rtm.authentication.api.AuthenticationTask;
import com.solraria.tisweb.osgi.rtm.authentication.enums.AuthenticationEventProperty;
import com.solraria.tisweb.osgi.rtm.authentication.enums.AuthenticationEventTopic;
import com.solraria.tisweb.osgi.rtm.authentication.enums.AuthenticationMessage;
import com.solraria.tisweb.osgi.rtm.authentication.event.EventAccessUtils;
import com.solraria.tisweb.osgi.rtm.authentication.exception.AuthenticationException;

import java.util.Collections;
import java.util.List;

import org.osgi.service.event.Event;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Event Handler which starts the authentication process.
 *
 */
public class AuthenticationStartEventHandler implements DeclarativeEventHandler {

    private static final Logger log = LoggerFactory.getLogger(AuthenticationStartEventHandler.class);

    private static final List<String> TOPICS = Collections.singletonList(AuthenticationEventTopic.START_AUTHENTICATION.getTopic());

    @Override
    public List<String> getTopics() {
        return TOPICS;
    }

    @Override
    public void handleEvent(final Event event) {
        try{
            // A wrong topic, or a missing or mistyped task, raises IllegalArgumentException, which
            // the generic catch below handles.
            EventAccessUtils.validateTopic(event, AuthenticationEventTopic.START_AUTHENTICATION);

            final AuthenticationTask authTask = EventAccessUtils.getProperty(event, AuthenticationEventProperty.TASK_PROPERTY, AuthenticationTask.class);

            service.startAuthentication(authTask);

        }catch (AuthenticationException exc){

            // The task is read again because the one from the try block is out of scope. If the
            // task property itself was the failure, this call throws again and the exception
            // leaves handleEvent.
            final AuthenticationTask authTask = EventAccessUtils.getProperty(event, AuthenticationEventProperty.TASK_PROPERTY, AuthenticationTask.class);

            emitter.emitAuthenticationFailed(authTask, exc, exc.getAuthenticationMessage());
        }
        catch (Exception exc){
            log.error(AuthenticationMessage.UNKNOWN.getMessageWithCode());

            final AuthenticationTask authTask = EventAccessUtils.getProperty(event, AuthenticationEventProperty.TASK_PROPERTY, AuthenticationTask.class);

            // This overload takes no message argument, as a general exception carries no
            // AuthenticationMessage.
            emitter.emitAuthenticationFailed(authTask, exc);
        }
    }

    private final AuthenticationInitService service;

    private final AuthenticationEventEmitter emitter;


    public AuthenticationStartEventHandler(
            final AuthenticationInitService service,
            final AuthenticationEventEmitter emitter
    ) {
        this.service = service;
        this.emitter = emitter;
    }
}
