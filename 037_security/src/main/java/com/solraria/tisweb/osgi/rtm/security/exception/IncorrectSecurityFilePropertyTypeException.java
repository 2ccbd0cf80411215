/*
 * Checked exception raised when a configuration property has the wrong type, naming the property
 * and both class names in its message.
 */
package com.solraria.tisweb.osgi.rtm.security.exception;

public class IncorrectSecurityFilePropertyTypeException extends Exception {
  private static final String MESSAGE = "Incorrect type for property %s. Expected: %s, received: %s";

  public IncorrectSecurityFilePropertyTypeException(String propertyName, Class<?> expectedClass, Class<?> receivedClass) {
    super(String.format(MESSAGE, propertyName, expectedClass.getName(), receivedClass.getName()));
  }
}
