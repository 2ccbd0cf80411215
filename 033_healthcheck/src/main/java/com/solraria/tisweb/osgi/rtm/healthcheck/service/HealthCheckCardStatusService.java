/*
 * Sends the connected company cards, grouped by account id, to the configured health-check URL as
 * one JSON PUT, but only when background services are both registered and online. updateCardStatus
 * checks that gate, collects connected card numbers, and maps them to account ids.
 * updateCompanyCard then logs each card and delegates to makeUpdateCompanyCardsRequest, which
 * wraps the map and the host name into a DTO. Only a missing response is reported as a failure.
 */
package com.solraria.tisweb.osgi.rtm.healthcheck.service;

import com.solraria.tisweb.osgi.platform.rest.service.MessageConsumerService;
import com.solraria.tisweb.osgi.rtm.cardterminalcommons.api.CustomerCompanyCardService;
import com.solraria.tisweb.osgi.rtm.cardterminalcommons.api.UpdateCardStatusCommonService;
import com.solraria.tisweb.osgi.rtm.healthcheck.api.BackgroundServiceStatusService;
import com.solraria.tisweb.osgi.rtm.healthcheck.api.UpdateStatusService;
import com.solraria.tisweb.osgi.rtm.healthcheck.model.CardStatusUpdateDto;
import com.solraria.tisweb.osgi.rtm.security.api.AccountIdsService;
import com.solraria.tisweb.osgi.rtm.security.api.SecurityService;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service responsible for HealthCheck logic.
 */
public class HealthCheckCardStatusService implements UpdateStatusService {

    private static final Logger log = LoggerFactory.getLogger(HealthCheckCardStatusService.class);

    private final MessageConsumerService service;

    private final DefaultHealthCheckConfigService configService;
    private final SecurityService securityService;
    private final UpdateCardStatusCommonService cardStatusCommonService;
    private final CustomerCompanyCardService customerCompanyCardService;
    private final BackgroundServiceStatusService backgroundServiceStatusService;
    private final AccountIdsService accountIdsService;

    public HealthCheckCardStatusService(MessageConsumerService service, DefaultHealthCheckConfigService configService, SecurityService  securityService,
                                        UpdateCardStatusCommonService cardStatusCommonService, CustomerCompanyCardService customerCompanyCardService,
                                        BackgroundServiceStatusService backgroundServiceStatusService, AccountIdsService accountIdsService) {
        this.service = service;
        this.configService = configService;
        this.securityService = securityService;
        this.cardStatusCommonService = cardStatusCommonService;
        this.customerCompanyCardService = customerCompanyCardService;
        this.backgroundServiceStatusService = backgroundServiceStatusService;
        this.accountIdsService = accountIdsService;
    }

    @Override
    public void updateCardStatus() {

        // The || short-circuits, so an unregistered client returns before the online check is
        // queried; either failure skips the whole update without touching card data.
        if (!backgroundServiceStatusService.areServicesRegistered() || !backgroundServiceStatusService.areServicesOnline()) {
            log.warn("Client is not registered or service is not online yet. Card status won't be updated.");
            return;
        }
        log.info("Updating card statuses for SP account id: {}, customer accounts: {}",
            accountIdsService.getAccountId(), accountIdsService.getSubAccountIdsAsList());

        final List<String> companyCardNumbersToUpdate = cardStatusCommonService.getAllConnectedCards();

        // The result is keyed by account id with that account's card numbers, so a card that maps
        // to no account simply does not appear.
        final Map<Integer, List<String>> relatedAccountIdWithCardNumber = customerCompanyCardService.apply(companyCardNumbersToUpdate);

        // An empty map means no connected card matched an account, so no request is sent at all
        // rather than a PUT with an empty payload.
        if (relatedAccountIdWithCardNumber.isEmpty()) {
            log.warn("Result list is empty. None card will be updated.");
            return;
        }
        updateCompanyCard(relatedAccountIdWithCardNumber);
    }

    private void updateCompanyCard(Map<Integer, List<String>> relatedAccountIdWithCardNumber ) {

        // Logs one line per card and account pair, so account 7 holding two cards produces two
        // lines before the single request.
        relatedAccountIdWithCardNumber
            .forEach((k, v) -> v
                .forEach(cc -> log.info("Updating card {}. For account id: {}", cc, k)));

        final Optional<Response> response = makeUpdateCompanyCardsRequest(relatedAccountIdWithCardNumber);

        // Only absence of a response counts as failure here; a present Response is never
        // inspected, so any HTTP status it carries passes silently.
        if (!response.isPresent()) {
            log.warn("Failed to update company card(s). status: no response. The Internet connection or the RTM-Health-Check Service is down.");
        }
    }

    private Optional<Response> makeUpdateCompanyCardsRequest(Map<Integer, List<String>> relatedAccountIdWithCardNumber) {

        // Every account's cards go into this one DTO together with the local host name, so all
        // accounts are updated in one call.
        final CardStatusUpdateDto dto = new CardStatusUpdateDto(relatedAccountIdWithCardNumber, securityService.getHostName());

        return service.makeJsonPutRequest(configService.getHealthCheckUrl(), dto);
    }
}
