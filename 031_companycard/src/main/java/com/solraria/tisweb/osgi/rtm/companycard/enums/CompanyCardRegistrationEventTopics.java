/*
 * Holds the literal OSGi topic strings for each registration step. Handlers subscribe through
 * getTopic and EventAccessUtils.validateTopic compares against it, so event producers and
 * consumers must share these exact strings.
 */
package com.solraria.tisweb.osgi.rtm.companycard.enums;

import lombok.Getter;

@Getter
public enum CompanyCardRegistrationEventTopics {
  IDENTIFICATION_FILE_READY("identificationFileIsReadyToProcess"),
  NEW_CARDS_AVAILABLE("newCardsAreAvailable"),
  CARD_READY_TO_REGISTER("cardReadyToRegister"),
  CHECK_DLD_STATUS("checkDldStatus"),
  DLD_STATUS("dldStatus"),
  START_NEW_REGISTRATION("newRegistrationsReady"),
  DIODE_REGISTRATION_FAILED("diodeOff"),
  DIODE_REGISTRATION_SUCCESS("diodeGreen");

  private String topic;

  CompanyCardRegistrationEventTopics(String topic) {
    this.topic = topic;
  }
}
