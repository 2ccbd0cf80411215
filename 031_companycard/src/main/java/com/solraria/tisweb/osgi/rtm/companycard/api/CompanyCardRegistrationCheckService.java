/*
 * Lookup that returns a registration state for each requested card id, keyed by that id.
 */
package com.solraria.tisweb.osgi.rtm.companycard.api;

import com.solraria.tisweb.osgi.rtm.companycard.enums.CompanyCardRegistrationState;

import java.util.List;
import java.util.Map;

public interface CompanyCardRegistrationCheckService {
  Map<String, CompanyCardRegistrationState> getCompanyCardRegistrationStates(List<String> cardIds);
}
