package com.solraria.tisweb.osgi.rtm.authentication.event;

import com.solraria.tisweb.osgi.rtm.authentication.enums.AuthenticationEventProperty;
import com.solraria.tisweb.osgi.rtm.authentication.enums.AuthenticationEventTopic;

import org.osgi.service.event.Event;

/**
 * Utility methods for extracting content from incoming {@link org.osgi.service.event.Event}s.<br>
 * Adheres to the following contract: Each incoming event is checked for correct topic, each property is checked against the Event.<br>
 * Property is checked for existence and type.
 *
 */
public final class EventAccessUtils {

    /**
     * Message which shows up in fail if you feed in a wrong topic.
     */
    private static final String UNKNOWN_TOPIC = "Received event of unknown topic %s, expecting %s.";

    /**
     * Message which shows up in fail when the expected {@link Event} property is missing.
     */
    private static final String MISSING_EVENT_PROPERTY = "Authentication initialization event does not contain property %s.";

    /**
     * Message which shows up in fail when the incoming {@link Event} property is of wrong type.
     */
    private static final String WRONG_PROPERTY_VALUE_TYPE = "Authentication initialization event has wrong type for %s PROPERTY. Got %s, expected %s.";

    /**
     * Validate the {@link Event}-Topic.
     *
     * @param event          the incoming {@link Event}
     * @param expectedTopic the expected {@link AuthenticationEventTopic}
     * @throws IllegalArgumentException in case the topic does not match the expected one
     */
    public static void validateTopic(final Event event,final AuthenticationEventTopic expectedTopic){
        // Compares with the expected topic as receiver, so an event whose topic is null fails this
        // check instead of throwing a NullPointerException.
        if (!expectedTopic.getTopic().equals(event.getTopic())) {
            throw new IllegalArgumentException(String.format(UNKNOWN_TOPIC, event.getTopic(), expectedTopic.getTopic()));
        }
    }

    /**
     * Assert that the given property is present and of the expected type. If that is true, extract the value and return it
     *
     * @param event the {@link Event} which contains the properties
     * @param propertyName the expected property
     * @param expectedType the expected type of the property
     * @return the contained property
     * @param <T> same as {@code class} parameter
     * @throws IllegalArgumentException in case the asserts to presence and type of the property do not yield
     * true
     */
    public static <T> T getProperty(final Event event,final AuthenticationEventProperty propertyName, final Class<T> expectedType){
        // Presence is checked before type so that a missing property is reported as missing rather
        // than as a type mismatch.
        validatePropertyPresence(event, propertyName);

        validatePropertyType(event, propertyName, expectedType);

        // The cast cannot fail here because the type check above already passed; it only gives the
        // value its static type.
        final String name = propertyName.getName();
        return expectedType.cast(event.getProperty(name));

    }

    private static void validatePropertyPresence(final Event event,final AuthenticationEventProperty propertyName){
        if (!event.containsProperty(propertyName.getName())) {
            throw new IllegalArgumentException(String.format(MISSING_EVENT_PROPERTY, propertyName.getName()));
        }
    }

    private static void validatePropertyType(final Event event,final AuthenticationEventProperty propertyName, final Class<?> expectedType ){
        final Object property = event.getProperty(propertyName.getName());
        // isInstance is false for null, so a property stored with a null value is rejected here,
        // and the message below then fails on property.getClass().
        if (!expectedType.isInstance(property)) {
            throw new IllegalArgumentException(
                    String.format(
                            WRONG_PROPERTY_VALUE_TYPE,
                            propertyName.getName(),
                            property.getClass(),
                            expectedType)
            );
        }
    }

    /**
     * Not instantiable; all members are static.
     */
    private EventAccessUtils(){}

}
