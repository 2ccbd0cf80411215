/*
 * Decides, for a list of extended card serial numbers, whether each card is unregistered,
 * registered, or registered with dummy data. It posts the whole list to the group company card URL
 * and reads back the registered card records on a 200 response. It then classifies each requested
 * card against those records and against the current account and its sub-accounts. Any
 * precondition or transport failure yields an empty map, which the register job treats as nothing
 * to do.
 */
package com.solraria.tisweb.osgi.rtm.companycard.service;

import com.solraria.tisweb.osgi.platform.rest.service.MessageConsumerService;
import com.solraria.tisweb.osgi.rtm.companycard.api.CompanyCardRegistrationCheckService;
import com.solraria.tisweb.osgi.rtm.companycard.enums.CompanyCardRegistrationState;
import com.solraria.tisweb.osgi.rtm.companycard.model.CompanyCardDto;
import com.solraria.tisweb.osgi.rtm.security.api.AccountIdsService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultCompanyCardRegistrationCheckService implements CompanyCardRegistrationCheckService {

    private static final Logger log = LoggerFactory.getLogger(DefaultCompanyCardRegistrationCheckService.class);
    /**
     * A registered record whose card number equals this text is treated as carrying dummy data.
     */
    private static final String DUMMY_COMPANY_CARD_NUMBER = "New Company Card";
    private static final GenericType<List<CompanyCardDto>> RESPONSE_TYPE = new GenericType<List<CompanyCardDto>>() {
    };
    private final DefaultCompanyCardConfigService configService;
    private final MessageConsumerService messageConsumerService;
    private final AccountIdsService accountIdsService;

    public DefaultCompanyCardRegistrationCheckService(DefaultCompanyCardConfigService configService,
                                                      MessageConsumerService messageConsumerService,
                                                      AccountIdsService accountIdsService) {
        this.configService = configService;
        this.messageConsumerService = messageConsumerService;
        this.accountIdsService = accountIdsService;
    }

    @Override
    public Map<String, CompanyCardRegistrationState> getCompanyCardRegistrationStates(List<String> extendedCardNumbers) {
        extendedCardNumbers.forEach(extendedCardNumber -> log.info("Checking company card {} registration state.", extendedCardNumber));
        // Without an authenticated account no request is sent, so nothing is classified on this
        // run.
        if (accountIdsService.accountNotPresent()) {
            log.warn("Account has not been authenticated yet.");
            return Collections.emptyMap();
        }
        // Both the sub-account ids and the main account id count as own accounts when ownership is
        // decided.
        List<Integer> accountIds = new ArrayList<>();
        accountIds.addAll(accountIdsService.getSubAccountIdsAsList());
        accountIds.add(accountIdsService.getAccountId());
        Optional<Response> optionalResponse =
            messageConsumerService.makeJsonPostRequest(configService.getGroupCompanyCardUrl(), extendedCardNumbers);
        if (!optionalResponse.isPresent()) {
            log.warn("Cannot get service response, cards registration process will continue when service become available again.");
            return Collections.emptyMap();
        }
        Response response = optionalResponse.get();
        log.info("Status from Company Card service: {}.", response.getStatus());
        // Only exactly 200 is read; any other status, including other 2xx codes, returns an empty
        // map without reading the body.
        if (response.getStatus() == Response.Status.OK.getStatusCode()) {
            List<CompanyCardDto> registeredCards = response.readEntity(RESPONSE_TYPE);
            return checkRegistrationStateOfGivenCards(extendedCardNumbers, registeredCards, accountIds);
        }
        return Collections.emptyMap();
    }

    private Map<String, CompanyCardRegistrationState> checkRegistrationStateOfGivenCards(List<String> cardToCheck, List<CompanyCardDto> registeredCard,
                                                                                        List<Integer> accountIds) {
        // Each requested card gets one entry; a serial number repeated in the input collapses into
        // a single key.
        Map<String, CompanyCardRegistrationState> mapToReturn = new HashMap<>();
        cardToCheck.forEach(cardId -> {
            mapToReturn.put(cardId, checkStatusOfSingleCard(cardId, registeredCard, accountIds));
        });
        return mapToReturn;
    }

    /**
     * Checks run in order: absent from the records gives NOT_REGISTERED, owned by an account
     * outside the own list gives REGISTERED, the dummy card number gives DUMMY_DATA, and anything
     * else gives REGISTERED. Example: with own accounts [7, 3], a record for card X with account 9
     * gives REGISTERED even if its number is the dummy text.
     */
    private CompanyCardRegistrationState checkStatusOfSingleCard(String cardId, List<CompanyCardDto> registeredCard, List<Integer> accountIds) {
        if (isCardNotRegister(cardId, registeredCard)) {
            log.info("Card {} is not registered.", cardId);
            return CompanyCardRegistrationState.NOT_REGISTERED;
        }
        // The check above guarantees a matching record exists, so the empty fallback in
        // getCompanyCardDto is never what this line receives.
        CompanyCardDto companyCardDto = getCompanyCardDto(cardId, registeredCard);
        if (!accountIds.contains(companyCardDto.getAccountId())) {
            log.info("Card {} belongs to another account id = {}.", cardId, companyCardDto.getAccountId());
            return CompanyCardRegistrationState.REGISTERED;
        }
        if (companyCardDto.getCompanyCardNumber().equals(DUMMY_COMPANY_CARD_NUMBER)) {
            log.info("Card {} is registered as dummy card.", cardId);
            return CompanyCardRegistrationState.DUMMY_DATA;
        }
        log.info("Card {} is already registered.", cardId);
        return CompanyCardRegistrationState.REGISTERED;
    }

    private CompanyCardDto getCompanyCardDto(String cardId, List<CompanyCardDto> registeredCard) {
        // Matches records by serial number, not card number; findAny may pick any one of several
        // records that share a serial.
        return registeredCard
                .stream()
                .filter(companyCardDto -> companyCardDto.getCompanyCardSerialNumber().equals(cardId))
                .findAny()
                .orElse(new CompanyCardDto());
    }

    private boolean isCardNotRegister(String cardId, List<CompanyCardDto> registeredCard) {
        return registeredCard
                .stream()
                .noneMatch(newCompanyCardDto -> newCompanyCardDto.getCompanyCardSerialNumber().equals(cardId));
    }
}
