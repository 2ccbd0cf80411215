/*
 * Takes a list of account ids and returns a list of strings for the mocked cards it registers.
 */
package com.solraria.tisweb.osgi.rtm.companycard.api;

import java.util.List;

public interface DummyCardRegistrationService {

  List<String> registerMockedCards(List<String> accountId);

}
