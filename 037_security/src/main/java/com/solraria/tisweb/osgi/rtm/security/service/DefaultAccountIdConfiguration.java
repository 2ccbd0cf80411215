/*
 * Writes the account id and sub-account ids into the Configuration Admin entry under a fixed PID,
 * reusing whatever properties that entry already holds. clear delegates to update with zero and an
 * empty list, so both share the same null-properties guard.
 */
package com.solraria.tisweb.osgi.rtm.security.service;

import com.solraria.tisweb.osgi.rtm.security.api.AccountIdConfiguration;

import java.io.IOException;
import java.util.Collections;
import java.util.Dictionary;
import java.util.List;

import lombok.AllArgsConstructor;
import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@AllArgsConstructor
public class DefaultAccountIdConfiguration implements AccountIdConfiguration {

  private static final Logger log = LoggerFactory.getLogger(DefaultAccountIdConfiguration.class);

  private static final String ACCOUNT_ID_PID = "com.solraria.tisweb.osgi.rtm.accountIds";
  private static final String ACCOUNT_ID = "accountId";
  private static final String SUB_ACCOUNT_IDS = "subAccountIds";

  private final ConfigurationAdmin configurationAdmin;

  @Override
  public void clear() throws IOException {
    // Writes 0 and an empty array rather than removing the two keys.
    update(0, Collections.emptyList());
  }

  @Override
  public void update(int accountId, List<Integer> subAccountIds) throws IOException {
    Configuration configuration = configurationAdmin.getConfiguration(ACCOUNT_ID_PID);
    Dictionary<String, Object> properties = configuration.getProperties();
    // getProperties returns null for a configuration that has never been updated, so nothing is
    // written then, and clear does nothing in that case either.
    if (properties == null) {
      log.warn("Properties object is null. Aborting updating configuration file {}.", ACCOUNT_ID_PID);
      return;
    }
    properties.put(ACCOUNT_ID, accountId);
    // Stored as an Integer array; an empty list gives a zero-length array.
    properties.put(SUB_ACCOUNT_IDS, subAccountIds.toArray(new Integer[0]));
    configuration.update(properties);
  }
}
