/*
 * Validates OSGi events before they are used: it checks that an event's topic is expected and
 * reads a property after presence and type checks. Every failed check throws
 * IllegalArgumentException with a formatted message naming what was found and what was expected.
 */
package com.solraria.tisweb.osgi.rtm.lisle.event;

import java.util.List;

import org.osgi.service.event.Event;

public final class EventAccessUtils {

    /**
     * Private constructor, since the class has only static helpers.
     */
    private EventAccessUtils() {}

    private static final String UNKNOWN_TOPIC = "Received event of unknown topic %s, expecting %s.";
    private static final String UNKNOWN_TOPIC_IN_LIST = "Received event of unknown topic %s, expecting one of %s.";
    private static final String MISSING_EVENT_PROPERTY = "Event does not contain property %s.";
    private static final String WRONG_PROPERTY_VALUE_TYPE = "Event has wrong type for %s PROPERTY. Got %s, expected %s.";

    /**
     * Matching uses List.contains, which compares with String equals; an empty list rejects every
     * event.
     */
    public static void validateTopic(final Event event, final List<String> topics) {
        if (topics.contains(event.getTopic())) {
            return;
        }
        String message = String.format(UNKNOWN_TOPIC_IN_LIST, event.getTopic(), topics);
        throw new IllegalArgumentException(message);
    }

    public static void validateTopic(final Event event, final String topic) {
        // Calling equals on the expected topic means a null event topic fails the check instead of
        // throwing NullPointerException.
        if (topic.equals(event.getTopic())) {
            return;
        }
        String message = String.format(UNKNOWN_TOPIC, event.getTopic(), topic);
        throw new IllegalArgumentException(message);
    }

    public static <T> T getProperty(final Event event, final String property, final Class<T> clazz) {
        // Presence is checked first so an absent property gets the missing-property message, not a
        // failure inside the type check, which calls getClass on the value.
        validatePropertyPresence(event, property);
        validatePropertyType(event, property, clazz);
        // The cast cannot fail here because the type check has already passed.
        return clazz.cast(event.getProperty(property));
    }

    private static void validatePropertyPresence(Event event, String property) {
        if (event.containsProperty(property)) {
            return;
        }

        String message = String.format(MISSING_EVENT_PROPERTY, property);
        throw new IllegalArgumentException(message);
    }

    private static void validatePropertyType(Event event, String property, Class<?> clazz) {
        Object value = event.getProperty(property);
        // isInstance accepts subclasses: an Integer value passes when clazz is Number.class.
        if (clazz.isInstance(value)) {
            return;
        }

        // Message reports both classes, e.g. a String value requested as Integer names
        // java.lang.String as got and java.lang.Integer as expected.
        String message = String.format(WRONG_PROPERTY_VALUE_TYPE, property, value.getClass(), clazz);
        throw new IllegalArgumentException(message);
    }
}
