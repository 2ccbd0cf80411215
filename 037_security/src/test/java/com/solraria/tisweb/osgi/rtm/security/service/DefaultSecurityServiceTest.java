/*
 * Drives DefaultSecurityService.refresh with property maps shaped like configuration input, with
 * ConfigurationAdmin and EventAdmin mocked. The tests then check what reached the two mocks and
 * what the getters report.
 */
package com.solraria.tisweb.osgi.rtm.security.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Hashtable;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;

class DefaultSecurityServiceTest {

  private final ConfigurationAdmin configAdmin = mock(ConfigurationAdmin.class);
  private final EventAdmin eventAdmin = mock(EventAdmin.class);
  private final DefaultSecurityService service = new DefaultSecurityService(configAdmin, eventAdmin);

  private static Map<String, Object> credentials(String account, String username, String password) {
    // Map.of rejects null keys and values, so each test passes all three properties.
    return Map.of("account", account, "username", username, "password", password);
  }

  @Test
  void changedCredentialsArePostedOnceAndKept() throws Exception {
    service.refresh(credentials("demo", "admin", "secret"));
    // Repeating identical values must not post again: verify defaults to exactly one postEvent
    // call.
    service.refresh(credentials("demo", "admin", "secret"));

    ArgumentCaptor<Event> event = ArgumentCaptor.forClass(Event.class);
    verify(eventAdmin).postEvent(event.capture());
    assertEquals("credentialsUpdated", event.getValue().getTopic());
    assertEquals("admin", service.getUsername());
  }

  @Test
  void placeholdersOverRealCredentialsWriteTheRealOnesBack() throws Exception {
    service.refresh(credentials("demo", "admin", "secret"));
    Configuration configuration = mock(Configuration.class);
    Hashtable<String, Object> stored = new Hashtable<>();
    // Only the configuration under this PID is stubbed, backed by a plain Hashtable that the test
    // inspects.
    when(configAdmin.getConfiguration("com.solraria.tisweb.osgi.rtm.security")).thenReturn(configuration);
    when(configuration.getProperties()).thenReturn(stored);

    // These literal values equal the property names. The service must respond by writing the
    // previous real values into the stored configuration and keeping them in memory.
    service.refresh(credentials("account", "username", "password"));

    verify(configuration).update(stored);
    assertEquals("secret", stored.get("password"));
    assertEquals("admin", service.getUsername());
  }

  @Test
  void aWrongPropertyTypeKeepsTheOldCredentials() throws Exception {
    service.refresh(credentials("demo", "admin", "secret"));
    // An Integer account makes refresh keep the previous values without touching
    // ConfigurationAdmin.
    service.refresh(Map.of("account", 5, "username", "x", "password", "y"));

    assertEquals("demo", service.getAccount());
    verify(configAdmin, never()).getConfiguration(any());
  }
}
