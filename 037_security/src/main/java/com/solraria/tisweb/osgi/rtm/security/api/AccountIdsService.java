/*
 * Holds the current account id and sub-account ids, with a check for whether an account is set.
 */
package com.solraria.tisweb.osgi.rtm.security.api;

import java.util.List;

public interface AccountIdsService {

  Integer getAccountId();

  void clearSubAccounts();

  List<Integer> getSubAccountIdsAsList();

  boolean accountNotPresent();

  void setAccountId(Integer accountId);

  void setSubAccountIds(Integer[] subAccountIds);
}
