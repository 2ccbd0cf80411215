/*
 * Registers a batch of cards with placeholder data on the company card service and tells the
 * caller which cards were accepted. The input list comes back only when the background services
 * are registered and online and the POST to the company card URL answers 200. In every other case
 * the result is an empty list, so callers see all of the cards or none. The request body carries
 * the main account id, the card serial numbers and the host name.
 */
package com.solraria.tisweb.osgi.rtm.companycard.service;

import com.solraria.tisweb.osgi.platform.rest.service.MessageConsumerService;
import com.solraria.tisweb.osgi.rtm.companycard.api.DummyCardRegistrationService;
import com.solraria.tisweb.osgi.rtm.companycard.model.NewDummyCardsDto;
import com.solraria.tisweb.osgi.rtm.healthcheck.api.BackgroundServiceStatusService;
import com.solraria.tisweb.osgi.rtm.security.api.AccountIdsService;
import com.solraria.tisweb.osgi.rtm.security.api.SecurityService;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultDummyCardRegistrationService implements DummyCardRegistrationService {

    private static final Logger log = LoggerFactory.getLogger(DefaultDummyCardRegistrationService.class);
    private final MessageConsumerService messageConsumerService;
    private final SecurityService securityService;
    private final DefaultCompanyCardConfigService configService;
    private final AccountIdsService accountIdsService;
    private final BackgroundServiceStatusService backgroundServiceStatusService;

    public DefaultDummyCardRegistrationService(MessageConsumerService messageConsumerService,
                                               SecurityService securityService,
                                               DefaultCompanyCardConfigService configService,
                                               AccountIdsService accountIdsService,
                                               BackgroundServiceStatusService backgroundServiceStatusService) {
        this.messageConsumerService = messageConsumerService;
        this.securityService = securityService;
        this.configService = configService;
        this.accountIdsService = accountIdsService;
        this.backgroundServiceStatusService = backgroundServiceStatusService;
    }

    @Override
    public List<String> registerMockedCards(List<String> cards) {
        log.info("Checking if there are any cards to be registered as dummy.");
        boolean areServicesNotRegistered = !backgroundServiceStatusService.areServicesRegistered();
        boolean areServicesOffline = !backgroundServiceStatusService.areServicesOnline();
        // Either condition alone blocks the request before the card list is inspected, so even a
        // non-empty list yields an empty result.
        if (areServicesNotRegistered || areServicesOffline) {
            log.warn("Client is not registered or service is not online yet. Card won't be registered.");
            return Collections.emptyList();
        }
        // An empty input is returned as is, without a network call.
        if (cards.isEmpty()) {
            log.info("No cards to register with dummy data.");
            return cards;
        }
        cards.forEach(cardId -> log.info("Registering dummy card: {}.", cardId));
        log.info("URL for dummy cards: {}", configService.getCompanyCardUrl());
        Optional<Response> optionalResponse =
            messageConsumerService.makeJsonPostRequest(configService.getCompanyCardUrl(), convertToDummyCardDto(cards));
        // An absent response, which the log puts down to access or authentication, is handled like
        // a rejection: no card counts as registered.
        if (!optionalResponse.isPresent()) {
            log.warn("Rtm-Company-Card service is not accessible or the application is not authenticated. Cannot register dummy card.");
            return Collections.emptyList();
        }
        Response response = optionalResponse.get();
        log.info("Response from dummy card service: {}.", response.getStatus());
        // On 200 the whole input list is returned without reading the response body, so the
        // register job treats every card in it as now carrying dummy data.
        if (response.getStatus() == Response.Status.OK.getStatusCode()) {
            return cards;
        }
        return Collections.emptyList();
    }

    private NewDummyCardsDto convertToDummyCardDto(List<String> cards) {
        // Only the main account id is sent, not the sub-account ids that the check service also
        // counts as own.
        return NewDummyCardsDto
            .builder()
            .accountId(accountIdsService.getAccountId())
            .cardExtendedSerialNumbers(cards)
            .hostComputer(securityService.getHostName())
            .build();
    }
}
