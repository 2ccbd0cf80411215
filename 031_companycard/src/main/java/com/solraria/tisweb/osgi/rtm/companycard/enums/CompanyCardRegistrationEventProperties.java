/*
 * Maps each event property to the literal key used in OSGi event property maps. EventAccessUtils
 * and the handlers look keys up through getName, so changing a literal changes what producers must
 * send.
 */
package com.solraria.tisweb.osgi.rtm.companycard.enums;

import lombok.Getter;

@Getter
public enum CompanyCardRegistrationEventProperties {
  DLD_TO_REGISTER_WITH("dldSerialIdToRegister"),
  CARDS_ID_TO_REGISTER("cardsToRegister"),
  IDENTIFICATION_DATA("identificationData"),
  EXTENDED_CARD_NUMBER("cardId"),
  DLD_SERIAL_IDS("serialIds"),
  EXTENDED_SERIAL_NUMBER("extendedSerialNumber");


  private String name;

  CompanyCardRegistrationEventProperties(String props) {
    this.name = props;
  }
}
