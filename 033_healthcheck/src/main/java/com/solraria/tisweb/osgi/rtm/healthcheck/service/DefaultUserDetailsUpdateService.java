/*
 * Refreshes the account configuration from two REST endpoints. The first GET must return 200 with
 * an account id; only then is the second GET made, and it must also return 200. Its sub-accounts
 * are attached to the user details and reduced to a list of ids. Those ids go first to the
 * persisted AccountIdConfiguration and then to the in-memory AccountIdsService. A missing
 * response, a non-200 status or a missing account id stops the update with a warning and changes
 * nothing.
 */
package com.solraria.tisweb.osgi.rtm.healthcheck.service;

import com.solraria.tisweb.osgi.platform.rest.service.MessageConsumerService;
import com.solraria.tisweb.osgi.rtm.healthcheck.api.UserDetailsUpdateService;
import com.solraria.tisweb.osgi.rtm.healthcheck.model.AccountDetailsInfo;
import com.solraria.tisweb.osgi.rtm.healthcheck.model.AdditionalUserDetails;
import com.solraria.tisweb.osgi.rtm.healthcheck.model.GeneralUserDetailsInfo;
import com.solraria.tisweb.osgi.rtm.healthcheck.model.UserDetailsInfo;
import com.solraria.tisweb.osgi.rtm.security.api.AccountIdConfiguration;
import com.solraria.tisweb.osgi.rtm.security.api.AccountIdsService;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultUserDetailsUpdateService implements UserDetailsUpdateService {

    private static final Logger log = LoggerFactory.getLogger(DefaultUserDetailsUpdateService.class);

    private final MessageConsumerService messageConsumerService;
    private final DefaultHealthCheckConfigService configService;
    private final AccountIdConfiguration accountIdConfiguration;
    private final AccountIdsService accountIdsService;

    @Override
    public void updateConfiguration() {
        // A blank token only produces a warning; the request below is still sent.
        if (StringUtils.isBlank(messageConsumerService.getToken())) {
            log.warn("Cannot update User Details, token has not been fetched yet");
        }
        String userDetailsUrl = configService.getUserDetailsUrl();
        Optional<Response> response = messageConsumerService.makeJsonGetRequest(userDetailsUrl);
        if(responseInvalid(response)) {
            return;
        }

        int httpStatus = response.get().getStatus();
        if (httpStatus != Response.Status.OK.getStatusCode()) {
            log.warn("Did not receive User Details. Http status code: {}", httpStatus);
            return;
        }
        log.info("Response for client register {}", response.get().getStatus());
        GeneralUserDetailsInfo generalUserDetails = response.get().readEntity(GeneralUserDetailsInfo.class);
        UserDetailsInfo userDetails = generalUserDetails.getUserDetails();
        // The main account id is required, so without it the sub-account request is never made.
        if (userDetails.getAccountID() == null) {
            log.warn("Response from {} does not comprise any data about account id: {}", userDetailsUrl, userDetails);
            return;
        }
        // The response variable is reused for the second request, so later checks refer to the
        // additional-details reply.
        response = messageConsumerService.makeJsonGetRequest(configService.getAdditionalUserDetailsUrl());

        if(responseInvalid(response)) {
            return;
        }

        httpStatus = response.get().getStatus();
        if (httpStatus != Response.Status.OK.getStatusCode()) {
            log.warn("Did not receive Additional User Details. Http status code: {}", httpStatus);
            return;
        }

        AdditionalUserDetails additionalUserDetails = response.get().readEntity(AdditionalUserDetails.class);
        // The sub-accounts from the second response replace whatever account list the first
        // response carried.
        userDetails.setAccountIds(additionalUserDetails.getSubAccounts());
        log.info("Updating security.cfg file with {}.", userDetails);
        try {
            // A null sub-account list maps to an empty list; for example, sub-accounts with ids 4
            // and 9 give [4, 9].
            List<Integer> accountIds = Optional.ofNullable(userDetails.getAccountIds()).orElse(Collections.emptyList())
                                        .stream()
                                        .map(AccountDetailsInfo::getAccountId)
                                        .collect(Collectors.toList());
            // With no sub-accounts the existing ones are cleared first, and an empty array is
            // still passed to setSubAccountIds below.
            if (accountIds.equals(Collections.emptyList())) {
                accountIdsService.clearSubAccounts();
            }

            // The persisted configuration is written first; if it throws IOException, the two
            // in-memory setters are skipped and the old values stay in AccountIdsService.
            accountIdConfiguration.update(userDetails.getAccountID(), accountIds);
            accountIdsService.setAccountId(userDetails.getAccountID());
            accountIdsService.setSubAccountIds(accountIds.toArray(new Integer[0]));
        } catch (IOException e) {
            log.error(e.getLocalizedMessage(), e);
        }
    }

    /**
     * Only a missing response counts as invalid here; the status is checked separately by the
     * caller.
     */
    private boolean responseInvalid(Optional<Response> response) {
        if(!response.isPresent()) {
            log.warn("Did not receive User Details response." +
                    "Internet connection is not available, Admin Tool Service is offline or the application is not authenticated.");
            return true;
        }
        return false;
    }

    public DefaultUserDetailsUpdateService(MessageConsumerService messageConsumerService, DefaultHealthCheckConfigService configService,
                                           AccountIdConfiguration accountIdConfiguration, AccountIdsService accountIdsService) {
        this.messageConsumerService = messageConsumerService;
        this.configService = configService;
        this.accountIdConfiguration = accountIdConfiguration;
        this.accountIdsService = accountIdsService;
    }
}
