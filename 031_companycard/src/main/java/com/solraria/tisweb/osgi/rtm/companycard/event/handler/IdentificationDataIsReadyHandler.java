/*
 * Handles the IDENTIFICATION_FILE_READY event by taking the card id string and the raw
 * identification bytes from it and passing both to the injected CompanyCardDataReader. Topic or
 * property problems throw IllegalArgumentException from EventAccessUtils. A ParseException from
 * the reader is logged and swallowed, so event dispatch sees the call complete normally.
 */
package com.solraria.tisweb.osgi.rtm.companycard.event.handler;

import com.solraria.tisweb.osgi.platform.eventmanager.api.DeclarativeEventHandler;
import com.solraria.tisweb.osgi.rtm.companycard.api.CompanyCardDataReader;
import com.solraria.tisweb.osgi.rtm.companycard.enums.CompanyCardRegistrationEventProperties;
import com.solraria.tisweb.osgi.rtm.companycard.enums.CompanyCardRegistrationEventTopics;
import com.solraria.tisweb.osgi.rtm.companycard.event.EventAccessUtils;

import java.text.ParseException;
import java.util.Collections;
import java.util.List;

import org.osgi.service.event.Event;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IdentificationDataIsReadyHandler implements DeclarativeEventHandler {

  private static final Logger log = LoggerFactory.getLogger(IdentificationDataIsReadyHandler.class);
  private static final List<String> TOPICS = Collections.singletonList(CompanyCardRegistrationEventTopics
      .IDENTIFICATION_FILE_READY.getTopic());

  @Override
  public List<String> getTopics() {
    return TOPICS;
  }

  private CompanyCardDataReader dataReader;

  @Override
  public void handleEvent(Event event) {
    EventAccessUtils.validateTopic(event, CompanyCardRegistrationEventTopics.IDENTIFICATION_FILE_READY);

    String cardId = EventAccessUtils.getProperty(event, CompanyCardRegistrationEventProperties.EXTENDED_CARD_NUMBER,
        String.class);
    // byte[].class requires the property to be a primitive byte array; a Byte[] or a List value is
    // rejected.
    byte[] data = EventAccessUtils.getProperty(event, CompanyCardRegistrationEventProperties.IDENTIFICATION_DATA,
        byte[].class);

    try {
      dataReader.updateNewCompanyCardData(data, cardId);
    } catch (ParseException e) {
      log.error(e.getLocalizedMessage(), e);
    }
  }

  public IdentificationDataIsReadyHandler(CompanyCardDataReader dataReader) {
    this.dataReader = dataReader;
  }
}
