/*
 * Narrows the cards assigned to the authenticated account and its sub accounts down to those in
 * the given available list, keyed by account id. It gathers the account ids, fetches the
 * assignments through CompanyCardService, and posts an expiry event for each outdated real card.
 * It then filters the assignments and reduces them to serial numbers. Without an authenticated
 * account it returns an empty map and makes no request.
 */
package com.solraria.tisweb.osgi.rtm.cardterminalcommons.service;

import com.solraria.tisweb.osgi.rtm.cardterminalcommons.api.CompanyCardService;
import com.solraria.tisweb.osgi.rtm.cardterminalcommons.api.CustomerCompanyCardService;
import com.solraria.tisweb.osgi.rtm.cardterminalcommons.api.HealthCheckEventEmitter;
import com.solraria.tisweb.osgi.rtm.cardterminalcommons.model.NewCompanyCardDto;
import com.solraria.tisweb.osgi.rtm.security.api.AccountIdsService;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiredArgsConstructor
public class DefaultCustomerCompanyCardService implements CustomerCompanyCardService {

    private static final Logger log = LoggerFactory.getLogger(DefaultCustomerCompanyCardService.class);

    private static final String DUMMY_COMPANY_CARD_NUMBER = "New Company Card";
    private final CompanyCardService companyCardService;
    private final HealthCheckEventEmitter eventEmitter;
    private final AccountIdsService accountIdsService;

    @Override
    public Map<Integer, List<String>> apply(List<String> availableCards) {
        if (accountIdsService.accountNotPresent()) {
            log.warn("Account has not been authenticated yet.");
            return Collections.emptyMap();
        }

        //retrieves sub account ids and adds main account id for checking.
        List<Integer> accountIds = Optional.ofNullable(accountIdsService.getSubAccountIdsAsList())
                .orElse(new ArrayList<>());
        // The main account id is added last to the sub account list, which is modified in place,
        // so that list must be modifiable.
        accountIds.add(accountIdsService.getAccountId());

        Map<Integer, List<NewCompanyCardDto>> cards = companyCardService.getCompanyCardsAssignedToAccountId(accountIds);

        //send event to diode if card outdated, then keep only available cards.
        for (Map.Entry<Integer, List<NewCompanyCardDto>> entry : cards.entrySet()) {
            // This runs before the filter below, so outdated cards raise events even when they are
            // absent from the available list.
            entry.getValue().forEach(this::emitEventIfCompanyCardOutdatedAndNotDummy);
            // Modifies the service's lists in place; for example, assigned [A, B] with available
            // [B, C] leaves [B].
            entry.getValue().removeIf(v -> !availableCards.contains(v.getCompanyCardSerialNumber()));
        }

        //drop accounts left without available cards.
        cards.entrySet().removeIf(e -> e.getValue().isEmpty());

        //return card serial numbers.
        return cards.entrySet().stream().collect(Collectors.toMap(
                Map.Entry::getKey,
                e -> e.getValue().stream().map(NewCompanyCardDto::getCompanyCardSerialNumber).collect(Collectors.toList())
        ));
    }

    private void emitEventIfCompanyCardOutdatedAndNotDummy(NewCompanyCardDto companyCard) {
        if (isCardOutdated(companyCard) && isCardNotMocked(companyCard)) {
            eventEmitter.emitDiodeForExpiredCard(companyCard.getCompanyCardSerialNumber());
        }
    }

    private boolean isCardOutdated(NewCompanyCardDto cardDto) {
        // A card counts as outdated only when its expiry date is strictly before the current
        // instant.
        return cardDto.getExpiryDate().before(Date.from(Instant.now()));
    }

    private boolean isCardNotMocked(NewCompanyCardDto cardDto) {
        // Cards whose number equals the placeholder text never trigger expiry events.
        return !cardDto.getCompanyCardNumber().equals(DUMMY_COMPANY_CARD_NUMBER);
    }
}
