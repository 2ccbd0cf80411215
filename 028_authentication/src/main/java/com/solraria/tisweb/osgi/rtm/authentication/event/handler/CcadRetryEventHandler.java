/*
 * Handles an event saying a CCAD command needs a retry by passing the command and its task to the
 * DTAD service. No success event is emitted here; the only outcome this handler signals itself is
 * authentication failure. That failure carries the AuthenticationException's message when there is
 * one; otherwise an unknown-error line is logged.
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
import com.solraria.tisweb.osgi.rtm.authentication.model.command.CommandCCAD;
import com.solraria.tisweb.osgi.rtm.authentication.service.DTADService;

import java.util.Collections;
import java.util.List;

import org.osgi.service.event.Event;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Event Handler for {@link CommandCCAD}s which need retry.
 *
 */
public class CcadRetryEventHandler implements DeclarativeEventHandler {
    private static final Logger log = LoggerFactory.getLogger(CcadRetryEventHandler.class);

    private static final List<String> TOPICS = Collections.singletonList(AuthenticationEventTopic.HANDLE_CCAD_RETRY_NECESSARY.getTopic());

    @Override
    public List<String> getTopics() {
        return TOPICS;
    }

    @Override
    public void handleEvent(final Event event) {
        try{

            EventAccessUtils.validateTopic(event, AuthenticationEventTopic.HANDLE_CCAD_RETRY_NECESSARY);

            // The CCAD is read before the task. If only the CCAD is missing or mistyped, the
            // IllegalArgumentException lands in the generic catch, where the task is still
            // readable, so a failure event is emitted. If the task is missing, the catch's own
            // read throws and the exception leaves handleEvent.
            final CommandCCAD ccad = EventAccessUtils.getProperty(event, AuthenticationEventProperty.CCAD_PROPERTY, CommandCCAD.class);
            final AuthenticationTask authTask = EventAccessUtils.getProperty(event, AuthenticationEventProperty.TASK_PROPERTY, AuthenticationTask.class);

            service.accept(ccad, authTask);

        }catch (AuthenticationException exc){

            // Re-read because the try block's task is out of scope. Unlike the generic catch,
            // nothing is logged before emitting.
            final AuthenticationTask authTask = EventAccessUtils.getProperty(event, AuthenticationEventProperty.TASK_PROPERTY, AuthenticationTask.class);

            emitter.emitAuthenticationFailed(authTask, exc, exc.getAuthenticationMessage());
        }
        catch (Exception exc){
            log.error(AuthenticationMessage.UNKNOWN.getMessageWithCode());

            final AuthenticationTask authTask = EventAccessUtils.getProperty(event, AuthenticationEventProperty.TASK_PROPERTY, AuthenticationTask.class);

            // The two-argument overload is used because a general exception carries no
            // AuthenticationMessage.
            emitter.emitAuthenticationFailed(authTask, exc);
        }

    }

    private final DTADService service;

    private final AuthenticationEventEmitter emitter;

    public CcadRetryEventHandler(
        final DTADService service,
        final AuthenticationEventEmitter emitter
    ) {
        this.service = service;
        this.emitter = emitter;
    }
}
