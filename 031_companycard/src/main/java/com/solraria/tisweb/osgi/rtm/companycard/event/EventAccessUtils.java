/*
 * Static guards for reading OSGi Event data. validateTopic rejects an event whose topic differs
 * from the expected enum constant. getProperty returns a named property only after checking that
 * the property is present and is an instance of the requested class. Every failure is raised as an
 * IllegalArgumentException with a formatted message, so callers such as
 * IdentificationDataIsReadyHandler need no null checks or casts of their own.
 */
package com.solraria.tisweb.osgi.rtm.companycard.event;

import com.solraria.tisweb.osgi.rtm.companycard.enums.CompanyCardRegistrationEventProperties;
import com.solraria.tisweb.osgi.rtm.companycard.enums.CompanyCardRegistrationEventTopics;

import org.osgi.service.event.Event;

public final class EventAccessUtils {
  private static final String UNKNOWN_TOPIC = "Received event of unknown topic %s, expecting %s.";
  private static final String MISSING_EVENT_PROPERTY =
      "Authentication initialization event does not contain property %s.";
  private static final String WRONG_PROPERTY_VALUE_TYPE =
      "Authentication initialization event has wrong type for %s PROPERTY. Got %s, expected %s.";

  /**
   * Retrieve property from event.
   *
   * @param event    event
   * @param property property to retrieve
   * @param type     property type
   * @param <T>      property type
   * @return property
   */
  public static <T> T getProperty(Event event, CompanyCardRegistrationEventProperties property, Class<T> type) {
    // Order matters here: the type check formats its error message from the value's class, so it
    // relies on the presence check having already passed.
    validatePropertyPresence(event, property);
    validatePropertyType(event, property, type);

    String propertyName = property.getName();
    // The cast cannot fail because validatePropertyType already confirmed isInstance; this also
    // works for primitive array types such as byte[].class.
    return type.cast(event.getProperty(propertyName));
  }

  /**
   * Validate that event has correct topic.
   *
   * @param event event
   * @param topic expected topic
   */
  public static void validateTopic(Event event, CompanyCardRegistrationEventTopics topic) {
    if (topic.getTopic().equals(event.getTopic())) {
      return;
    }

    String message = String.format(UNKNOWN_TOPIC, event.getTopic(), topic.getTopic());
    throw new IllegalArgumentException(message);
  }


  private static void validatePropertyPresence(Event event, CompanyCardRegistrationEventProperties property) {
    if (event.containsProperty(property.getName())) {
      return;
    }

    String message = String.format(MISSING_EVENT_PROPERTY, property.getName());
    throw new IllegalArgumentException(message);
  }

  private static void validatePropertyType(Event event, CompanyCardRegistrationEventProperties property,
                                           Class<?> type) {
    Object value = event.getProperty(property.getName());
    // isInstance accepts subclasses and implementations, so asking for an interface or supertype
    // passes any value that matches it.
    if (type.isInstance(value)) {
      return;
    }

    String message = String.format(WRONG_PROPERTY_VALUE_TYPE, property.getName(), value.getClass(), type);
    throw new IllegalArgumentException(message);
  }

  private EventAccessUtils() {
    //Deny public constructor for utility class
  }
}
