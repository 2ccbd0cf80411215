/*
 * Receives the three outcome events of an authentication run (succeeded, failed, could not start)
 * and forwards the task each one carries to the dispatcher service. handleEvent looks up the event
 * topic in a static, unmodifiable map of unbound method references and invokes the match on this
 * instance. Any other topic falls through to a method that only logs. Every branch reads the task
 * through EventAccessUtils.getProperty, whose IllegalArgumentException for a missing or mistyped
 * property is not caught here and leaves handleEvent. The subscribed topic list is copied from the
 * map's keys, so a new map entry is also a new subscription.
 */
package com.solraria.tisweb.osgi.rtm.authentication.event.handler;

import com.solraria.tisweb.osgi.platform.eventmanager.api.DeclarativeEventHandler;
import com.solraria.tisweb.osgi.rtm.authentication.api.AuthenticationTask;
import com.solraria.tisweb.osgi.rtm.authentication.enums.AuthenticationEventProperty;
import com.solraria.tisweb.osgi.rtm.authentication.enums.AuthenticationEventTopic;
import com.solraria.tisweb.osgi.rtm.authentication.enums.AuthenticationMessage;
import com.solraria.tisweb.osgi.rtm.authentication.event.EventAccessUtils;
import com.solraria.tisweb.osgi.rtm.authentication.service.AuthenticationDispatcherService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import org.osgi.service.event.Event;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Event Handler for all things concerned with authentication completion. This is a centralized aggregate handler.
 *
 */
public class AuthenticationCompletionEventHandler implements DeclarativeEventHandler {
    private static final Logger log = LoggerFactory.getLogger(AuthenticationCompletionEventHandler.class);

    /**
     * Handler for each topic this handler is aggregating.
     */
    private static final Map<String, BiConsumer<AuthenticationCompletionEventHandler, Event>> HANDLER_PER_TOPIC = getHandlersPerTopic();

    /**
     * All topics this handler is aggregating.
     */
    private static final List<String> TOPICS = Collections.unmodifiableList(new ArrayList<>(HANDLER_PER_TOPIC.keySet()));

    /**
     * Message which shows up in fail if you feed in a wrong topic.
     */
    private static final String UNKNOWN_TOPIC = "Unknown topic %s, expected one of %s.";

    /**
     * Runs during static initialization of HANDLER_PER_TOPIC, which must stay declared above
     * TOPICS because TOPICS copies this map's key set. The references are unbound instance
     * methods, so each takes the handler as its first argument.
     */
    private static Map<String, BiConsumer<AuthenticationCompletionEventHandler, Event>> getHandlersPerTopic(){

        final Map<String, BiConsumer<AuthenticationCompletionEventHandler, Event>> handlerPerTopic = new HashMap<>();

        handlerPerTopic.put(
                AuthenticationEventTopic.AUTHENTICATION_SUCCEEDED.getTopic(),
                AuthenticationCompletionEventHandler::handleAuthenticationSucceeded
        );

        handlerPerTopic.put(
                AuthenticationEventTopic.AUTHENTICATION_FAILED.getTopic(),
                AuthenticationCompletionEventHandler::handleAuthenticationFailed
        );

        handlerPerTopic.put(
                AuthenticationEventTopic.AUTHENTICATION_COULD_NOT_START.getTopic(),
                AuthenticationCompletionEventHandler::handleAuthenticationSkip
        );

        // Unmodifiable, so the shared static map cannot change after class initialization. TOPICS
        // follows HashMap iteration order, not the insertion order above.
        return Collections.unmodifiableMap(handlerPerTopic);
    }

    @Override
    public List<String> getTopics() {
        return TOPICS;
    }

    @Override
    public void handleEvent(final Event event) {
        final String topic = event.getTopic();

        // A topic outside the map is logged by handleUnknownTopic rather than rejected with an
        // exception.
        final BiConsumer<AuthenticationCompletionEventHandler, Event> topicHandler = HANDLER_PER_TOPIC.getOrDefault(
                topic,
                AuthenticationCompletionEventHandler::handleUnknownTopic
        );

        // Supplies this instance as the receiver the unbound reference needs.
        topicHandler.accept(this, event);
    }

    private final AuthenticationDispatcherService dispatcher;

    /**
     * The success message is logged before the task is read, so it still appears if the task
     * property turns out to be missing or mistyped.
     */
    private void handleAuthenticationSucceeded(final Event event){

        log.info(AuthenticationMessage.SUCCESSFUL_AUTHENTICATION.getMessageWithCode());
        final AuthenticationTask authenticationTask = extractAuthenticationTask(event);

        dispatcher.handleSuccessNotification(authenticationTask);
    }

    private void handleAuthenticationFailed(final Event event){

        final AuthenticationTask authenticationTask = extractAuthenticationTask(event);

        // Task, cause and message are read in that order, all before any logging. If any property
        // is missing or has the wrong type, the call throws, and neither the error lines nor the
        // dispatcher call happen.
        final Throwable failureCause = EventAccessUtils.getProperty(
                event,
                AuthenticationEventProperty.FAILURE_CAUSE_PROPERTY,
                Throwable.class
        );
        final String failureMessage = EventAccessUtils.getProperty(
                event,
                AuthenticationEventProperty.FAILURE_MESSAGE,
                String.class
        );

        // Combines the task's card number and the cause into the general error line. The event's
        // own message string is logged on a separate line after it.
        final AuthenticationMessage generalFailedMessage = AuthenticationMessage.AUTHENTICATION_FAILED.withParams(
                authenticationTask.getCompanyCardNumber(),
                failureCause
        );
        log.error(generalFailedMessage.getMessageWithCode());

        log.error(failureMessage);

        dispatcher.handleFailureNotification(authenticationTask);

    }

    private void handleAuthenticationSkip(final Event event){

        final AuthenticationTask authenticationTask = extractAuthenticationTask(event);

        // Unlike the other two branches, nothing is logged on this path.
        dispatcher.handleAuthenticationSkip(authenticationTask);
    }

    private void handleUnknownTopic(final Event event){
        // TOPICS renders through List.toString, as a bracketed, comma-separated list of the topic
        // strings.
        log.error(String.format(UNKNOWN_TOPIC, event.getTopic(), TOPICS));
    }

    /**
     * Shared by all three branches; TASK_PROPERTY must hold an AuthenticationTask.
     */
    private AuthenticationTask extractAuthenticationTask(final Event event){
        return EventAccessUtils.getProperty(
                event,
                AuthenticationEventProperty.TASK_PROPERTY,
                AuthenticationTask.class
        );
    }

    public AuthenticationCompletionEventHandler(final AuthenticationDispatcherService dispatcher) {
        this.dispatcher = dispatcher;
    }
}
