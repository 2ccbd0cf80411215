/*
 * On the CCAD success event, passes the task to the remote download service and, once that
 * returns, emits authentication success. An AuthenticationException from either call becomes a
 * failure event carrying the exception's message. Any other exception is logged under the unknown
 * code and emitted as a failure without a message.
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
import com.solraria.tisweb.osgi.rtm.authentication.service.RemoteDownloadService;

import java.util.Collections;
import java.util.List;

import org.osgi.service.event.Event;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Event handler for the CCAD Success flow.
 *
 */
public class CcadSuccessEventHandler implements DeclarativeEventHandler {
    private static final Logger log = LoggerFactory.getLogger(CcadSuccessEventHandler.class);

    private static final List<String> TOPICS = Collections.singletonList(AuthenticationEventTopic.HANDLE_CCAD_SUCCESS.getTopic());

    @Override
    public List<String> getTopics() {
        return TOPICS;
    }

    @Override
    public void handleEvent(final Event event) {
        try{

            EventAccessUtils.validateTopic(event, AuthenticationEventTopic.HANDLE_CCAD_SUCCESS);

            final AuthenticationTask authTask = EventAccessUtils.getProperty(event, AuthenticationEventProperty.TASK_PROPERTY, AuthenticationTask.class);

            // If this throws, success is never emitted. If the success emission below throws, the
            // failure branches still run for the same task.
            service.accept(authTask);

            emitter.emitAuthenticationSucceeded(authTask);

        }
        catch (AuthenticationException exc){

            // Re-reads the task for the failure event. When the task property itself was the
            // problem, this throws again and leaves handleEvent.
            final AuthenticationTask authTask = EventAccessUtils.getProperty(event, AuthenticationEventProperty.TASK_PROPERTY, AuthenticationTask.class);

            emitter.emitAuthenticationFailed(authTask, exc, exc.getAuthenticationMessage());
        }
        catch (Exception exc){
            log.error(AuthenticationMessage.UNKNOWN.getMessageWithCode());

            final AuthenticationTask authTask = EventAccessUtils.getProperty(event, AuthenticationEventProperty.TASK_PROPERTY, AuthenticationTask.class);

            // Two-argument overload, since a general exception has no AuthenticationMessage to
            // forward.
            emitter.emitAuthenticationFailed(authTask, exc);
        }
    }

    private final RemoteDownloadService service;

    private final AuthenticationEventEmitter emitter;

    public CcadSuccessEventHandler(final RemoteDownloadService service, final AuthenticationEventEmitter emitter) {
        this.service = service;
        this.emitter = emitter;

    }
}
