/*
 * Talks to the remote health-check service over REST through MessageConsumerService. It registers
 * the client for account ids, checks which services are online, marks stored services as expired
 * and refreshes the auth token. Account ids always come from AccountIdsService, with sub-accounts
 * first and the main account last, and URLs come from the config service. A successful token fetch
 * triggers a user-details update, and so does a check made while no account is present; that
 * update refills the account ids the other methods read. Only fetchToken is serialized, on a
 * private lock.
 */
package com.solraria.tisweb.osgi.rtm.healthcheck.service;

import com.solraria.tisweb.osgi.platform.rest.service.MessageConsumerService;
import com.solraria.tisweb.osgi.rtm.healthcheck.api.ClientService;
import com.solraria.tisweb.osgi.rtm.healthcheck.api.HealthCheckConfigService;
import com.solraria.tisweb.osgi.rtm.healthcheck.api.UserDetailsUpdateService;
import com.solraria.tisweb.osgi.rtm.healthcheck.api.exception.CheckServiceException;
import com.solraria.tisweb.osgi.rtm.healthcheck.exception.ClientRegistrationException;
import com.solraria.tisweb.osgi.rtm.healthcheck.handler.DefaultClientDataProvider;
import com.solraria.tisweb.osgi.rtm.healthcheck.handler.ServiceUpdateHandler;
import com.solraria.tisweb.osgi.rtm.healthcheck.model.ClientData;
import com.solraria.tisweb.osgi.rtm.healthcheck.model.ServiceIds;
import com.solraria.tisweb.osgi.rtm.security.api.AccountIdsService;
import com.solraria.tisweb.osgi.rtm.security.api.SecurityService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultClientService implements ClientService {

    private static final Logger log = LoggerFactory.getLogger(DefaultClientService.class);

    /**
     * This is a private monitor used only by fetchToken, so the other methods can run at the same
     * time as a token refresh.
     */
    private final Object lock = new Object[0];

    /**
     * The anonymous GenericType subclass keeps the List<ServiceIds> type at runtime, so readEntity
     * can turn a JSON array into a typed list.
     */
    private static final GenericType<List<ServiceIds>> RESPONSE_TYPE = new GenericType<List<ServiceIds>>() {
    };
    /**
     * These two markers are replaced inside the configured check-service URL by
     * getCheckServiceUrl.
     */
    private static final String ACCOUNT_ID_PLACEHOLDER = "{accountIds}";
    private static final String HOST_NAME_PLACEHOLDER = "{hostName}";
    /**
     * The username and password are sent as basic-authorization credentials on the expired-service
     * PUT only.
     */
    private static final String EXPIRED_SERVICE_USERNAME = "client";
    private static final String EXPIRED_SERVICE_PASSWORD = "<EXPIRED_SERVICE_PASSWORD>";

    private final DefaultClientDataProvider clientDataProvider;
    private final MessageConsumerService consumer;
    private final HealthCheckConfigService configService;
    private final UserDetailsUpdateService userDetailsUpdateService;
    private final SecurityService securityService;
    private final DefaultServiceIdsService defaultServiceIdsService;
    private final ServiceUpdateHandler serviceUpdateHandler;
    private final AccountIdsService accountIdsService;

    @Override
    public List<ServiceIds> registerClient(List<Integer> accountIdsToRegister) throws ClientRegistrationException {
        // Without an account the method throws before building client data or sending any request.
        if (accountIdsService.accountNotPresent()) {
            log.warn("Account has not been authenticated yet. TC will be registered in new cycle.");
            throw new ClientRegistrationException();
        }

        log.info("Config server do not contain info about authServiceIds, making register request.");
        ClientData clientData = clientDataProvider.getClientData(accountIdsToRegister);
        Optional<List<ServiceIds>> optionalServiceIds = fetchServiceIds(clientData);
        // updateClientStatus runs after the POST whether or not service ids came back, so it also
        // runs before the failure below is thrown.
        serviceUpdateHandler.updateClientStatus();
        if(!optionalServiceIds.isPresent()) {
            log.warn("Did not fetched Service Ids due to connection problem");
            throw new ClientRegistrationException();
        }
        return optionalServiceIds.get();
    }


    @Override
    public List<ServiceIds> checkService() throws CheckServiceException  {
        if (accountIdsService.accountNotPresent()) {
            log.warn("AccountId has not been initialized yet.");
            // The user-details update is started so the account may be filled in, yet this call
            // still fails.
            userDetailsUpdateService.updateConfiguration();
            throw new CheckServiceException();
        }
        List<Integer> accountIds = getAllAccountIds();
        // The URL lists every account id, so the response covers the main account and all
        // sub-accounts.
        String url = getCheckServiceUrl(accountIds);
        Optional<Response> response = consumer.makeJsonGetRequest(url);
        if(!response.isPresent()) {
            log.warn("Internet connection is unavailable, Health check service is offline or the application is not authenticated.");
            throw new CheckServiceException();
        }
        // A non-200 status or a null body both end in CheckServiceException.
        return extractServiceIds(response.get()).orElseThrow(CheckServiceException::new);
    }

    @Override
    public void fetchToken() {
        // The lock covers the validity check, the reset and the fetch together, so only one caller
        // at a time refreshes; a caller that waited checks validity again first.
        synchronized (lock) {
            if (consumer.isTokenValid()) {
                return;
            }

            try {
                // A failed reset is only logged; the new token is fetched anyway.
                consumer.resetToken();
            } catch (IOException exc) {
                log.warn("Couldn't reset old token");
            }
            consumer.fetchAndSaveToken(securityService.getAccount(), securityService.getUsername(), securityService.getPassword());

            String token = consumer.getToken();
            // User details are refreshed only when the fetch produced a non-empty token.
            if (StringUtils.isNotEmpty(token)) {
                userDetailsUpdateService.updateConfiguration();
            } else {
                log.info("Failed to fetch token.");
            }
        }
    }

    @Override
    public List<Integer> getNotRegisteredAccountIds(List<ServiceIds> serviceIds) {
        // For example, stored service ids for account 5 and known accounts [7, 5] give [7];
        // duplicates in the known accounts are kept.
        List<Integer> accountIdsExtractedFromServiceIds = serviceIds
                .stream()
                .map(ServiceIds::getAccountId)
                .collect(Collectors.toList());

        List<Integer> accountIds = getAllAccountIds();

        return accountIds
                .stream()
                .filter(accountId -> !accountIdsExtractedFromServiceIds.contains(accountId))
                .collect(Collectors.toList());
    }

    @Override
    public void markServicesAsExpired() {
        List<ServiceIds> serviceIds = defaultServiceIdsService.getServiceIds();
        // Nothing is sent when no service ids are stored.
        if (serviceIds.isEmpty()) {
            log.warn("Cannot mark services as expired because serviceIds are not available");
            return;
        }
        List<Integer> ids = serviceIds
                .stream()
                .map(ServiceIds::getAuthServiceId)
                .collect(Collectors.toList());

        // The PUT body is the list of auth service ids, one per stored entry.
        Optional<Response> response = consumer.makeJsonPutRequestWithBasicAuthorization(configService.getExpiredServiceUrl(),
                ids, EXPIRED_SERVICE_USERNAME, EXPIRED_SERVICE_PASSWORD);
        if (!response.isPresent()) {
            log.warn("Tried mark services as expired and did not receive any response from health-check-service.");
            return;
        }
        // Any status is only logged here, including error codes; no exception reaches the caller.
        log.info("Marked services as expired with response code:{}", response.get().getStatus());
    }

    private List<Integer> getAllAccountIds() {
        // A null sub-account list counts as empty. The list is copied into a new ArrayList, so
        // adding the main account does not change the service's own list; for example,
        // sub-accounts [2, 3] and main account 1 give [2, 3, 1].
        Optional<List<Integer>> subAccountIdsOpt = Optional.ofNullable(accountIdsService.getSubAccountIdsAsList());
        List<Integer> accountIds = subAccountIdsOpt.map(ArrayList::new).orElseGet(ArrayList::new);
        accountIds.add(accountIdsService.getAccountId());
        return accountIds;
    }

    private String getCheckServiceUrl(List<Integer> accountsToCheck) {
        // For example, the template "/check?ids={accountIds}&host={hostName}" with accounts [2, 3,
        // 1] and host h1 becomes "/check?ids=2,3,1&host=h1".
        return configService.getCheckServiceUrl()
                .replace(ACCOUNT_ID_PLACEHOLDER, StringUtils.join(accountsToCheck, ","))
                .replace(HOST_NAME_PLACEHOLDER, securityService.getHostName());
    }

    private Optional<List<ServiceIds>> extractServiceIds(Response response) {
        int httpStatus = response.getStatus();
        // Only exactly 200 is accepted here, while registration accepts other 2xx codes too.
        if (httpStatus != Response.Status.OK.getStatusCode()) {
            log.warn("Did not fetched ServiceIds. Http status code: {}", httpStatus);
            return Optional.empty();
        }
        // A null entity becomes an empty Optional, which checkService turns into an exception.
        return Optional.ofNullable(response.readEntity(RESPONSE_TYPE));
    }

    private Optional<List<ServiceIds>> fetchServiceIds(ClientData clientData) {
        log.info("Client data used for registration: {}", clientData);
        // The result is empty when there is no response, when the status is rejected, or when
        // readEntity returns null, since map drops null.
        Optional<Response> response = consumer.makeJsonPostRequest(configService.getRegisterClientUrl(), clientData);
        return response
                .filter(this::isResponseOk)
                .map(r -> r.readEntity(RESPONSE_TYPE));
    }

    /**
     * Only successful statuses other than 204 are accepted, so only those have their body read as
     * a list.
     */
    private boolean isResponseOk(Response response) {
        // For example, 200 and 201 are accepted, while 204, 302 and 500 are not.
        int status = response.getStatus();
        return Response.Status.Family.familyOf(status) == Response.Status.Family.SUCCESSFUL
                && status != Response.Status.NO_CONTENT.getStatusCode();
    }

    public DefaultClientService(DefaultClientDataProvider clientDataProvider, MessageConsumerService consumer, HealthCheckConfigService configService, UserDetailsUpdateService userDetailsUpdateService, SecurityService securityService, DefaultServiceIdsService defaultServiceIdsService, ServiceUpdateHandler serviceUpdateHandler, AccountIdsService accountIdsService) {
        this.clientDataProvider = clientDataProvider;
        this.consumer = consumer;
        this.configService = configService;
        this.userDetailsUpdateService = userDetailsUpdateService;
        this.securityService = securityService;
        this.defaultServiceIdsService = defaultServiceIdsService;
        this.serviceUpdateHandler = serviceUpdateHandler;
        this.accountIdsService = accountIdsService;
    }
}
