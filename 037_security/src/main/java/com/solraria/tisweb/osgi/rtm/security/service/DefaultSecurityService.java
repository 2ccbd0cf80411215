/*
 * Keeps the current username, password and account in memory, loads them from property maps passed
 * to refresh, and writes them back to the Configuration Admin entry under a fixed PID through
 * persist. refresh reads the three values with type checks, applies them, and posts an event on
 * the credentials-updated topic when they differ from the previous ones. If the fixed literal
 * credentials in AFTER_UPDATE arrive while other non-empty credentials are held, the held values
 * are written back instead of applied. Setters only change fields; nothing is stored until persist
 * is called.
 */
package com.solraria.tisweb.osgi.rtm.security.service;

import com.solraria.tisweb.osgi.rtm.security.api.SecurityService;
import com.solraria.tisweb.osgi.rtm.security.enums.CredentialsEventTopic;
import com.solraria.tisweb.osgi.rtm.security.exception.IncorrectSecurityFilePropertyTypeException;
import com.solraria.tisweb.osgi.rtm.security.model.Credentials;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Dictionary;
import java.util.Map;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@AllArgsConstructor
@RequiredArgsConstructor
@ToString
@Getter
public class DefaultSecurityService implements SecurityService {

  private static final Logger log = LoggerFactory.getLogger(DefaultSecurityService.class);

  /**
   * Compared with equals against both the incoming and the held credentials in refresh.
   */
  private static final Credentials AFTER_UPDATE = new Credentials("username", "password", "account");
  /**
   * Matches the held state before any values are set, which lets AFTER_UPDATE through on the first
   * load.
   */
  private static final Credentials EMPTY_CREDENTIALS = new Credentials(null, null, null);

  private static final String CONFIG_PID = "com.solraria.tisweb.osgi.rtm.security";

  private static final String USERNAME_PROPERTY = "username";
  private static final String PASSWORD_PROPERTY = "password";
  private static final String ACCOUNT_PROPERTY = "account";

  private final ConfigurationAdmin configAdmin;

  private final EventAdmin eventAdmin;

  @Setter
  private String username;

  @Setter
  private String password;

  @Setter
  private String account;

  @Override
  public void persist() throws IOException {
    Configuration config = configAdmin.getConfiguration(CONFIG_PID);

    Dictionary<String, Object> props = config.getProperties();
    // A never-updated configuration gets nothing written, and the in-memory fields stay as they
    // are.
    if (props == null) {
      log.warn("Properties object is null. Aborting updating configuration file {}.", CONFIG_PID);
      return;
    }
    props.put(USERNAME_PROPERTY, username);
    props.put(PASSWORD_PROPERTY, password);
    props.put(ACCOUNT_PROPERTY, account);
    config.update(props);
  }

  public void refresh(Map<String, Object> properties) throws IOException {
    // Snapshot taken before any change, used both for the AFTER_UPDATE check and for change
    // detection.
    Credentials oldCredentials = getCredentials();
    try {
      Credentials newCredentials = extractCredentials(properties);
      // Example: holding a/pw/acct1 and receiving exactly username/password/account, the held
      // a/pw/acct1 is written back and the fields stay unchanged; when the old values are all
      // null, the literal values are accepted.
      if (AFTER_UPDATE.equals(newCredentials) && !AFTER_UPDATE.equals(oldCredentials) && !EMPTY_CREDENTIALS.equals(oldCredentials)) {
        log.info("New credentials matched those after update. Restoring previous ones.");
        persist();
        return;
      }
      // Fields are set before the event is posted, so a handler reading the getters sees the new
      // values.
      setCredentials(newCredentials);

      // A missing key gives null, so removing a property also counts as a change.
      if (haveCredentialsChanged(newCredentials, oldCredentials)) {
        log.info("Credentials have changed.");
        notifyAboutCredentialsChange();
      }
    } catch (IncorrectSecurityFilePropertyTypeException e) {
      // A wrongly typed value leaves all three fields untouched, since setCredentials has not run
      // yet; the exception is logged, not rethrown, while an IOException from persist still
      // propagates.
      log.info("Invalid credentials specified. {}", e.getLocalizedMessage());
    }
  }

  @Override
  public String getHostName() {
    try {
      return InetAddress.getLocalHost()
        .getHostName();
    } catch (UnknownHostException exception) {
      log.error(exception.getLocalizedMessage(), exception);
      // Fallback text returned instead of throwing when the local host cannot be resolved.
      return "Unknown Hostname";
    }
  }

  private Credentials getCredentials() {
    return Credentials.builder()
      .account(account)
      .username(username)
      .password(password)
      .build();
  }

  private void setCredentials(Credentials credentials) {
    account = credentials.getAccount();
    username = credentials.getUsername();
    password = credentials.getPassword();
  }

  private boolean haveCredentialsChanged(Credentials newCredentials, Credentials oldCredentials) {
    return !newCredentials.equals(oldCredentials);
  }

  /**
   * Fails on the first wrongly typed key in the order account, username, password; absent keys
   * become null fields.
   */
  private Credentials extractCredentials(Map<String, Object> props) throws IncorrectSecurityFilePropertyTypeException {
    String account = getProperty(props, ACCOUNT_PROPERTY, String.class);
    String username = getProperty(props, USERNAME_PROPERTY, String.class);
    String password = getProperty(props, PASSWORD_PROPERTY, String.class);
    return Credentials.builder()
      .account(account)
      .username(username)
      .password(password)
      .build();
  }

  private void notifyAboutCredentialsChange() {
    // postEvent delivers asynchronously, and the event carries only the topic with no properties.
    eventAdmin.postEvent(new Event(CredentialsEventTopic.UPDATED_CREDENTIALS.getTopic(), Collections.emptyMap()));
  }

  private <T> T getProperty(Map<String, Object> properties, String propertyName, Class<T> expectedClass)
    throws IncorrectSecurityFilePropertyTypeException {
    Object property = properties.get(propertyName);
    // Null passes, so a missing property is not an error; an Integer under username throws with
    // expected String and received Integer.
    if (!expectedClass.isInstance(property) && !Objects.isNull(property)) {
      throw new IncorrectSecurityFilePropertyTypeException(propertyName, expectedClass, property.getClass());
    }
    return (T) property;
  }

}
