/*
 * Fetches the company cards for a list of account ids with one JSON GET request and groups them by
 * account id. The URL is the configured pattern with {accountIds} replaced by the comma-joined
 * ids, and it is sent through the message consumer service. A missing response or any status other
 * than 200 is logged and yields an empty map, so callers cannot tell a failure from an account
 * that has no cards.
 */
package com.solraria.tisweb.osgi.rtm.cardterminalcommons.service;

import com.solraria.tisweb.osgi.platform.rest.service.MessageConsumerService;
import com.solraria.tisweb.osgi.rtm.cardterminalcommons.api.CompanyCardService;
import com.solraria.tisweb.osgi.rtm.cardterminalcommons.model.NewCompanyCardDto;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.Response;

import lombok.AllArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@AllArgsConstructor
public class DefaultCompanyCardService implements CompanyCardService {

    private static final Logger log = LoggerFactory.getLogger(DefaultCompanyCardService.class);

    /**
     * Placeholder in the configured URL; for example, a pattern ending in ids={accountIds} with
     * ids [5, 7] ends in ids=5,7.
     */
    private static final String ACCOUNT_IDS_PATTERN = "{accountIds}";
    /**
     * The anonymous subclass keeps the generic element type, so readEntity can bind the JSON array
     * to a list of cards.
     */
    private static final GenericType<List<NewCompanyCardDto>> RESPONSE_TYPE = new GenericType<List<NewCompanyCardDto>>() {
    };

    private final CardTerminalsConfigService configService;
    private MessageConsumerService messageConsumerService;

    @Override
    public Map<Integer, List<NewCompanyCardDto>> getCompanyCardsAssignedToAccountId(List<Integer> accountIds) {
        accountIds.forEach(acc -> log.info("Checking available company cards for account id: {}", acc));
        String url = getAvailableCompanyCardsUrl(accountIds);
        log.info("CC assignment url: {}", url);
        Optional<Response> response = messageConsumerService.makeJsonGetRequest(url);

        if (!response.isPresent()) {
            log.warn("Did not receive company cards. Internet connection is not available, " +
                    "RTM-Health-check Service is offline or the application is not authenticated.");
            return Collections.emptyMap();
        }

        if (isNotOk(response.get())) {
            logRequestFailure(response.get());
            return Collections.emptyMap();
        }

        List<NewCompanyCardDto> result = response.get().readEntity(RESPONSE_TYPE);
        // groupingBy creates keys only for account ids present in the response, so an account with
        // no cards gets no entry rather than an empty list.
        return result.stream().collect(Collectors.groupingBy(NewCompanyCardDto::getAccountId));
    }

    private boolean isNotOk(Response response) {
        return response.getStatus() != Response.Status.OK.getStatusCode();
    }

    private void logRequestFailure(Response response) {
        Response.Status status = Response.Status.fromStatusCode(response.getStatus());
        log.warn("Failed to retrieve the company cards. Status is {} {}.",
                status.getStatusCode(),
                status.getReasonPhrase());
    }

    private String getAvailableCompanyCardsUrl(List<Integer> accountIds) {
        String urlPattern = configService.getAvailableCompanyCardsUrl();
        validateUrlPattern(urlPattern);
        String ids = accountIds.stream().map(String::valueOf).collect(Collectors.joining(","));
        return urlPattern.replace(ACCOUNT_IDS_PATTERN, ids);
    }

    private void validateUrlPattern(String urlPattern) {
        if (urlPattern.contains(ACCOUNT_IDS_PATTERN)) {
            return;
        }

        // This only logs; replace then finds nothing to substitute, so the request goes out with
        // the pattern unchanged.
        log.error("URL pattern {} does not contain {} as a substring -- cannot substitute account ID.",
                urlPattern, ACCOUNT_IDS_PATTERN);
    }
}
