/*
 * Outbound notifications: card ids needing registration, card ids paired with serial ids once
 * ready, and per-serial-id diode success or failure.
 */
package com.solraria.tisweb.osgi.rtm.companycard.api;

import java.util.List;

public interface CompanyCardEventEmitter {
  void emitCardsNeedRegistration(List<String> cardsNeededRegistration);

  void emitCardsAndDldIsReady(List<String> cardsId, List<String> dldSerialIds);

  void emitDiodeForRegistrationFailure(String dldSerialId);

  void emitDiodeForRegistrationSuccess(String dldSerialId);
}
