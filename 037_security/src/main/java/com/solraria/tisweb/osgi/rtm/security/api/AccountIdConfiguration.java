/*
 * Contract for storing an account id with its sub-account ids, or clearing them.
 */
package com.solraria.tisweb.osgi.rtm.security.api;

import java.io.IOException;
import java.util.List;

public interface AccountIdConfiguration {

  void update(int accountId, List<Integer> subAccountIds) throws IOException;

  void clear() throws IOException;
}
