/*
 * Builds a request URL from the configured pattern by substituting the current account and its
 * sub-accounts, fetches a JSON list of records through MessageConsumerService, and returns their
 * serial ids. Failures split two ways: a pattern without the placeholder throws
 * InvalidUrlException to the caller, while a missing response or a non-200 status is logged and
 * turned into an empty list. Callers therefore cannot tell an empty result from a failed request.
 */
package com.solraria.tisweb.osgi.rtm.dld.service;

import com.solraria.tisweb.osgi.platform.rest.service.MessageConsumerService;
import com.solraria.tisweb.osgi.rtm.dld.api.DldStatusService;
import com.solraria.tisweb.osgi.rtm.dld.exception.InvalidUrlException;
import com.solraria.tisweb.osgi.rtm.dld.model.DldDto;
import com.solraria.tisweb.osgi.rtm.security.api.AccountIdsService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultDldStatusService implements DldStatusService {

    private static final Logger log = LoggerFactory.getLogger(DefaultDldStatusService.class);
    /**
     * Literal placeholder in the configured URI that receives the comma-separated account ids.
     */
    private static final String ACCOUNT_ID_PATTERN = "{accountIds}";
    /**
     * The anonymous subclass keeps the List element type at runtime, so readEntity can build
     * DldDto items.
     */
    private static final GenericType<List<DldDto>> RESPONSE_TYPE = new GenericType<List<DldDto>>() {};

    private final DldConfigService configService;
    private final MessageConsumerService messageConsumerService;
    private final AccountIdsService accountIdsService;

    @Override
    public List<String> getOnlineDldSerialIds() throws InvalidUrlException {

        // A null sub-account list becomes a new empty list, so the account's own id can still be
        // appended.
        List<Integer> accountIds = Optional.ofNullable(accountIdsService.getSubAccountIdsAsList())
                .orElse(new ArrayList<>());
        // The own account id is appended last; for example, sub-accounts [4, 7] and account 2 give
        // ids 4,7,2.
        accountIds.add(accountIdsService.getAccountId());
        String targetUrl = getDldServiceUrl(accountIds);

        Optional<Response> maybeResponse = messageConsumerService.makeJsonGetRequest(targetUrl);
        if (!maybeResponse.isPresent()) {
            log.warn("Did not receive dld status response.");
            return Collections.emptyList();
        }
        Response response = maybeResponse.get();

        // Only exactly 200 counts as success; other 2xx codes such as 204 are treated as failures.
        if (isNotOk(response)) {
            logRequestFailure(response);
            return Collections.emptyList();
        }

        List<String> serialIds = response.readEntity(RESPONSE_TYPE).stream()
                .map(DldDto::getSerialId)
                .collect(Collectors.toList());

        log.debug("Serial ids of online dlds:");
        serialIds.forEach(log::debug);

        if (serialIds.isEmpty()) {
            log.warn("No Online Dld.");
        }

        return serialIds;
    }

    private String getDldServiceUrl(List<Integer> accountIds) throws InvalidUrlException {
        String urlPattern = configService.getOnlineDldUri();
        validateUrlPattern(urlPattern);
        // Example: pattern /dld/{accountIds}/online with ids [4, 7, 2] becomes /dld/4,7,2/online;
        // replace substitutes every occurrence of the placeholder.
        String ids = accountIds.stream().map(String::valueOf)
                .collect(Collectors.joining(","));

        return urlPattern.replace(ACCOUNT_ID_PATTERN, ids);
    }

    private void validateUrlPattern(String urlPattern) throws InvalidUrlException {
        // Checked before substitution because replace would otherwise return the pattern
        // unchanged, and the request would go to a URL without any account ids.
        if (!(urlPattern.contains(ACCOUNT_ID_PATTERN))) {
            throw new InvalidUrlException(urlPattern, ACCOUNT_ID_PATTERN);
        }
    }

    private boolean isNotOk(Response response) {
        return response.getStatus() != Response.Status.OK.getStatusCode();
    }

    private void logRequestFailure(Response response) {
        Response.Status status = Response.Status.fromStatusCode(response.getStatus());
        // Codes without a Response.Status constant are logged by number only
        if (status == null) {
            log.warn("Failed to retrieve online download device serial id. Status is {}.", response.getStatus());
            return;
        }
        log.warn("Failed to retrieve online download device serial id. Status is {} {}.",
        status.getStatusCode(), status.getReasonPhrase());
    }

    public DefaultDldStatusService(DldConfigService configService,
                                   MessageConsumerService messageConsumerService,
                                   AccountIdsService accountIdsService) {
        this.configService = configService;
        this.messageConsumerService = messageConsumerService;
        this.accountIdsService = accountIdsService;
    }
}
