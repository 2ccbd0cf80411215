/*
 * Event handler subscribed only to the DLD_STATUS topic. It forwards the event's card-id list and
 * serial-id list to CompanyCardEventEmitter.emitCardsAndDldIsReady. The emitter is injected
 * through the constructor and is the handler's only state.
 */
package com.solraria.tisweb.osgi.rtm.companycard.event.handler;

import com.solraria.tisweb.osgi.platform.eventmanager.api.DeclarativeEventHandler;
import com.solraria.tisweb.osgi.rtm.companycard.api.CompanyCardEventEmitter;
import com.solraria.tisweb.osgi.rtm.companycard.enums.CompanyCardRegistrationEventProperties;
import com.solraria.tisweb.osgi.rtm.companycard.enums.CompanyCardRegistrationEventTopics;
import com.solraria.tisweb.osgi.rtm.companycard.event.EventAccessUtils;

import java.util.Collections;
import java.util.List;

import org.osgi.service.event.Event;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DldIsOnlineHandler implements DeclarativeEventHandler {
  private static final Logger log = LoggerFactory.getLogger(DldIsOnlineHandler.class);
  private static final List<String> TOPICS = Collections.singletonList(CompanyCardRegistrationEventTopics.DLD_STATUS
      .getTopic());

  @Override
  public List<String> getTopics() {
    return TOPICS;
  }

  private final CompanyCardEventEmitter emitter;
  @Override
  @SuppressWarnings("unchecked")
  public void handleEvent(Event event) {
    EventAccessUtils.validateTopic(event, CompanyCardRegistrationEventTopics.DLD_STATUS);
    // The lists are read with unchecked casts instead of EventAccessUtils.getProperty, so no
    // presence or type check is made: a missing key is passed on as null, and a value that is not
    // a List throws ClassCastException.
    List<String> serialIds = (List<String>) event.getProperty(CompanyCardRegistrationEventProperties.DLD_SERIAL_IDS
        .getName());

    List<String> cardsToRegister = (List<String>) event.getProperty(CompanyCardRegistrationEventProperties.
        CARDS_ID_TO_REGISTER.getName());
    // The emitter takes cards first and serial ids second, the reverse of the order they are read
    // above.
    this.emitter.emitCardsAndDldIsReady(cardsToRegister, serialIds);
  }

  public DldIsOnlineHandler(CompanyCardEventEmitter emitter) {
    this.emitter = emitter;
  }
}
