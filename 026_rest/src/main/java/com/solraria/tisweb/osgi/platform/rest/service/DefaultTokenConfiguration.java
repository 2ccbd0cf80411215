/*
 * Writes a token into the ConfigurationAdmin configuration with a fixed PID under the key token,
 * keeping the other properties already stored there.
 */
package com.solraria.tisweb.osgi.platform.rest.service;

import com.solraria.tisweb.osgi.platform.rest.api.TokenConfiguration;

import java.io.IOException;
import java.util.Dictionary;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;

@Slf4j
@AllArgsConstructor
public class DefaultTokenConfiguration implements TokenConfiguration {

  private static final String TOKEN = "token";
  private static final String TOKEN_PID = "com.solraria.tisweb.osgi.platform.token";

  private ConfigurationAdmin configurationAdmin;

  @Override
  public void update(String token) throws IOException {
    Configuration configuration = configurationAdmin.getConfiguration(TOKEN_PID);
    Dictionary<String, Object> properties = configuration.getProperties();
    // A configuration that has never been given properties returns null here, so the token is not
    // stored and no exception is raised.
    if (properties == null) {
      log.warn("Properties object is null. Aborting updating configuration file {}.", TOKEN_PID);
      return;
    }
    properties.put(TOKEN, token);
    configuration.update(properties);
  }

}
