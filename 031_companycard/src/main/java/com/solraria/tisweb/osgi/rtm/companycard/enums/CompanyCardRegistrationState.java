/*
 * Three registration outcomes, reported per card by CompanyCardRegistrationCheckService.
 */
package com.solraria.tisweb.osgi.rtm.companycard.enums;

public enum CompanyCardRegistrationState {
  NOT_REGISTERED, DUMMY_DATA, REGISTERED
}
