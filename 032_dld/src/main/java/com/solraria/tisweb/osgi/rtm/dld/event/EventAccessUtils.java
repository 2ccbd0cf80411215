/*
 * Static checks on OSGi events that throw IllegalArgumentException with a formatted message when
 * an event's topic or property does not match what the caller expects. getProperty chains a
 * presence check and a type check before casting, so callers get a typed value or that exception
 * rather than a ClassCastException.
 */
package com.solraria.tisweb.osgi.rtm.dld.event;

import java.util.List;

import org.osgi.service.event.Event;

public final class EventAccessUtils {

    private static final String UNKNOWN_TOPIC = "Received event of unknown topic %s, expecting %s.";
    private static final String UNKNOWN_TOPIC_IN_LIST = "Received event of unknown topic %s, expecting one of %s.";
    private static final String MISSING_EVENT_PROPERTY = "Event does not contain property %s.";
    private static final String WRONG_PROPERTY_VALUE_TYPE = "Event has wrong type for %s PROPERTY. Got %s, expected %s.";

    /**
     * Matches by exact string equality against the list; for example, topic dldStatus checked
     * against [checkDldStatus] throws.
     */
    public static void validateTopic(Event event, List<String> topics) {

        if (topics.contains(event.getTopic())) {
            return;
        }

        String message = String.format(
                UNKNOWN_TOPIC_IN_LIST,
                event.getTopic(),
                topics);
        throw new IllegalArgumentException(message);
    }

    public static void validateTopic(Event event, String topic) {

        if (topic.equals(event.getTopic())) {
            return;
        }

        String message = String.format(
                UNKNOWN_TOPIC,
                event.getTopic(),
                topic);
        throw new IllegalArgumentException(message);
    }

    public static <T> T getProperty(Event event, String property, Class<T> clazz) {
        // Presence is checked first, so a missing key reports the missing-property message rather
        // than a type mismatch.
        validatePropertyPresence(event, property);
        validatePropertyType(event, property, clazz);

        // The cast cannot fail here because validatePropertyType has already confirmed the
        // instance type.
        return clazz.cast(event.getProperty(property));
    }

    private static void validatePropertyPresence(Event event, String property) {
        if (event.containsProperty(property)) {
            return;
        }

        String message = String.format(
                MISSING_EVENT_PROPERTY,
                property);
        throw new IllegalArgumentException(message);
    }

    private static void validatePropertyType(Event event, String property, Class<?> clazz) {
        Object value = event.getProperty(property);

        // isInstance is true for subclasses of clazz and false for null.
        if (clazz.isInstance(value)) {
            return;
        }

        String message = String.format(
                WRONG_PROPERTY_VALUE_TYPE,
                property,
                value.getClass(),
                clazz);
        throw new IllegalArgumentException(message);
    }

    /**
     * Private constructor prevents instantiation of this static helper.
     */
    private EventAccessUtils() {
    }
}
