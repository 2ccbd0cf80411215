/*
 * Runs as a scheduled job that finds connected cards needing company card registration and
 * announces them. Each run asks the check service for the state of every connected card and sends
 * the NOT_REGISTERED ones to the dummy service. It then posts one event listing the cards the
 * dummy service accepted, followed by the cards already in DUMMY_DATA state. REGISTERED cards are
 * never emitted, and a run with nothing to emit posts no event.
 */
package com.solraria.tisweb.osgi.rtm.companycard.scheduler;

import com.solraria.tisweb.osgi.rtm.cardterminalcommons.api.UpdateCardStatusCommonService;
import com.solraria.tisweb.osgi.rtm.companycard.api.CompanyCardEventEmitter;
import com.solraria.tisweb.osgi.rtm.companycard.api.CompanyCardRegistrationCheckService;
import com.solraria.tisweb.osgi.rtm.companycard.api.DummyCardRegistrationService;
import com.solraria.tisweb.osgi.rtm.companycard.enums.CompanyCardRegistrationState;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.karaf.scheduler.Job;
import org.apache.karaf.scheduler.JobContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CompanyCardRegisterJob implements Job {

    private static final Logger log = LoggerFactory.getLogger(CompanyCardRegisterJob.class);
    private final UpdateCardStatusCommonService cardStatusCommonService;
    private final CompanyCardEventEmitter emitter;
    private final DummyCardRegistrationService dummyCardRegistrationService;
    private final CompanyCardRegistrationCheckService companyCardService;

    public CompanyCardRegisterJob(UpdateCardStatusCommonService cardStatusCommonService,
        CompanyCardEventEmitter emitter,
        DummyCardRegistrationService dummyCardRegistrationService,
        CompanyCardRegistrationCheckService companyCardService) {
        this.cardStatusCommonService = cardStatusCommonService;
        this.emitter = emitter;
        this.dummyCardRegistrationService = dummyCardRegistrationService;
        this.companyCardService = companyCardService;
    }

    @Override
    public void execute(JobContext context) {
        log.info("Fetch cards to register.");
        Map<String, CompanyCardRegistrationState> cardsRegistrationState =
            companyCardService.getCompanyCardRegistrationStates(cardStatusCommonService.getAllConnectedCards());
        // The check service returns an empty map when the account is not authenticated, the
        // service is unreachable or it answers with a status other than 200, so the run stops here
        // with no dummy registration and no event.
        if (cardsRegistrationState.isEmpty()) {
            return;
        }
        // The dummy call returns either its whole input or an empty list, so either all
        // NOT_REGISTERED cards count as newly given dummy data or none do.
        List<String> dummyCards =
            dummyCardRegistrationService.registerMockedCards(getCardToRegisterDummy(cardsRegistrationState));
        // Example: states {A: NOT_REGISTERED, B: DUMMY_DATA, C: REGISTERED} send [A] to the dummy
        // service; if it accepts, the event carries [A, B], otherwise just [B].
        List<String> cardToRegister = gatherAllCardsToRegister(dummyCards, cardsRegistrationState);
        if (!cardToRegister.isEmpty()) {
            emitter.emitCardsNeedRegistration(cardToRegister);
        }
    }

    private List<String> gatherAllCardsToRegister(List<String> dummyCardsFromNow,
        Map<String, CompanyCardRegistrationState> cardsRegistrationState) {
        return Stream.of(dummyCardsFromNow, getCardsToRegister(cardsRegistrationState))
                     .flatMap(Collection::stream)
                     .collect(Collectors.toList());
    }

    private List<String> getCardsToRegister(Map<String, CompanyCardRegistrationState> cardsToRegister) {
        return filterCardStatus(cardsToRegister, CompanyCardRegistrationState.DUMMY_DATA);
    }

    private List<String> getCardToRegisterDummy(Map<String, CompanyCardRegistrationState> cardsToRegister) {
        return filterCardStatus(cardsToRegister, CompanyCardRegistrationState.NOT_REGISTERED);
    }

    /**
     * Keeps the keys whose state is exactly the given one, in the map's iteration order; the check
     * service builds that map as a HashMap, so the order is not fixed.
     */
    private List<String> filterCardStatus(Map<String, CompanyCardRegistrationState> cardsToRegister, CompanyCardRegistrationState state) {
        return cardsToRegister
                .entrySet()
                .stream()
                .filter(entry -> entry.getValue() == state)
                .map(Map.Entry::getKey)
                .collect(Collectors.toList());
    }
}
