/*
 * When the CMRR event arrives, reads the task from the event and hands it to the CMRR provider
 * service to try to consume the CMRR. Nothing further is emitted on success. Any exception becomes
 * an authentication-failed event, which forwards the AuthenticationMessage for an
 * AuthenticationException; for anything else the unknown code is logged.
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
import com.solraria.tisweb.osgi.rtm.authentication.service.CMRRProviderService;

import java.util.Collections;
import java.util.List;

import org.osgi.service.event.Event;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Event Handler for the CMRR process.
 *
 */
public class CmrrEventHandler implements DeclarativeEventHandler {
    private static final Logger log = LoggerFactory.getLogger(CmrrEventHandler.class);

    private static final List<String> TOPICS = Collections.singletonList(AuthenticationEventTopic.GOT_CMRR.getTopic());

    @Override
    public List<String> getTopics() {
        return TOPICS;
    }

    @Override
    public void handleEvent(final Event event) {
        try{

            // A wrong topic or missing task throws IllegalArgumentException, which the generic
            // catch handles.
            EventAccessUtils.validateTopic(event, AuthenticationEventTopic.GOT_CMRR);

            final AuthenticationTask authTask = EventAccessUtils.getProperty(event, AuthenticationEventProperty.TASK_PROPERTY, AuthenticationTask.class);

            service.tryAndConsumeCMRR(authTask);

        }
        catch (AuthenticationException exc){
            // Reads the task again for the failure event. If the task property was itself missing
            // or mistyped, this throws and the exception leaves handleEvent uncaught.
            final AuthenticationTask authTask = EventAccessUtils.getProperty(event, AuthenticationEventProperty.TASK_PROPERTY, AuthenticationTask.class);

            emitter.emitAuthenticationFailed(authTask, exc, exc.getAuthenticationMessage());
        }
        catch (Exception exc){
            log.error(AuthenticationMessage.UNKNOWN.getMessageWithCode());

            final AuthenticationTask authTask = EventAccessUtils.getProperty(event, AuthenticationEventProperty.TASK_PROPERTY, AuthenticationTask.class);

            // Two-argument overload: a general exception carries no AuthenticationMessage to
            // forward.
            emitter.emitAuthenticationFailed(authTask, exc);
        }
    }

    /**
     * Does the CMRR work; this handler only adapts the event to that call and reports failures.
     */
    private final CMRRProviderService service;

    private final AuthenticationEventEmitter emitter;

    public CmrrEventHandler(
            final CMRRProviderService service,
            final AuthenticationEventEmitter emitter
    ) {
        this.service = service;
        this.emitter = emitter;
    }
}
