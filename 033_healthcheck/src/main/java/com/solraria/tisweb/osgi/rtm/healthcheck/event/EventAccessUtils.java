package com.solraria.tisweb.osgi.rtm.healthcheck.event;

import java.util.List;

import org.osgi.service.event.Event;

/**
 * Helper class for accessing events in various event consumers.
 */
public final class EventAccessUtils {

    private static final String UNKNOWN_TOPIC = "Received event of unknown topic %s, expecting %s.";
    private static final String UNKNOWN_TOPIC_IN_LIST = "Received event of unknown topic %s, expecting one of %s.";
    private static final String MISSING_EVENT_PROPERTY = "Event does not contain property %s.";
    private static final String WRONG_PROPERTY_VALUE_TYPE = "Event has wrong type for %s PROPERTY. Got %s, expected %s.";

    /**
     * Checks if the given event contains any of the topics given in the list.
     * If not, throws {@link IllegalArgumentException}.
     */
    public static void validateTopic(Event event, List<String> topics) {
        // An exact string match against the list; a topic not listed fails even when it differs
        // only in case.
        if (!topics.contains(event.getTopic())) {
            String message = String.format(UNKNOWN_TOPIC_IN_LIST, event.getTopic(), topics);
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Checks if the given event contains the given topic.
     * If not, throws {@link IllegalArgumentException}.
     */
    public static void validateTopic(Event event, String topic) {
        // Calling equals on the expected topic means a null topic argument throws
        // NullPointerException rather than IllegalArgumentException.
        if (!topic.equals(event.getTopic())) {
            String message = String.format(UNKNOWN_TOPIC, event.getTopic(), topic);
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Gets a property with a given name from an OSGI event and casts it to the given class.
     * If the property does not exist or the value cannot be cast to the given class, throws an IllegalArgumentException.
     */
    public static <T> T getProperty(Event event, String property, Class<T> clazz) {
        // Presence is checked before type so that a missing property gets its own message instead
        // of failing the type check.
        validatePropertyPresence(event, property);
        validatePropertyType(event, property, clazz);
        // The cast cannot fail here because validatePropertyType has already confirmed the value
        // is an instance of clazz.
        return clazz.cast(event.getProperty(property));
    }

    private static void validatePropertyPresence(Event event, String property) {
        if (!event.containsProperty(property)) {
            String message = String.format(MISSING_EVENT_PROPERTY, property);
            throw new IllegalArgumentException(message);
        }
    }

    private static void validatePropertyType(Event event, String property, Class<?> clazz) {
        // A property may be present yet hold null; isInstance then returns false, and
        // value.getClass() in the message throws NullPointerException.
        Object value = event.getProperty(property);
        if (!clazz.isInstance(value)) {
            String message = String.format(WRONG_PROPERTY_VALUE_TYPE, property, value.getClass(), clazz);
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Private constructor prevents instantiation of this static helper class.
     */
    private EventAccessUtils() {}
}
