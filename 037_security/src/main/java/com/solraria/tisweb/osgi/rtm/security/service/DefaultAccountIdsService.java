/*
 * In-memory holder for an account id and its sub-account ids, with Lombok generating the getters,
 * setters and constructors that fulfil the remaining interface methods. Nothing is persisted here;
 * callers set values and read them back.
 */
package com.solraria.tisweb.osgi.rtm.security.service;

import com.solraria.tisweb.osgi.rtm.security.api.AccountIdsService;

import java.util.List;
import java.util.Objects;
import java.util.Vector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
public class DefaultAccountIdsService implements AccountIdsService {

  private static final Logger log = LoggerFactory.getLogger(DefaultAccountIdsService.class);

  private static final String USERNAME_PROPERTY = "username";
  private static final String PASSWORD_PROPERTY = "password";
  private static final String ACCOUNT_PROPERTY = "account";
  private static final String ACCOUNT_ID_PROPERTY = "accountId";
  private static final String SUB_ACCOUNT_IDS_PROPERTY = "subAccountIds";

  private Integer accountId;
  private Integer[] subAccountIds;

  @Override
  public void clearSubAccounts() {
    // An empty array rather than null, so a later list read gives an empty list.
    subAccountIds = new Integer[0];
  }

  @Override
  public List<Integer> getSubAccountIdsAsList() {
    // A null array yields a new empty Vector, so this method never returns null.
    if (Objects.isNull(subAccountIds)) {
      return new Vector<>();
    }
    return Stream.of(subAccountIds).collect(Collectors.toCollection(Vector::new));
  }

  @Override
  public boolean accountNotPresent() {
    // Both null and 0 count as missing; 0 is also what DefaultAccountIdConfiguration.clear writes.
    return accountId == null || accountId == 0;
  }
}
