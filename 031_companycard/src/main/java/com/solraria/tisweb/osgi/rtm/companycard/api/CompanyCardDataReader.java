/*
 * Contract that takes raw identification bytes with a card number and may reject them with
 * ParseException.
 */
package com.solraria.tisweb.osgi.rtm.companycard.api;

import java.text.ParseException;

public interface CompanyCardDataReader {

  void updateNewCompanyCardData(byte[] identificationData, String extendedCardNumber) throws ParseException;

}
