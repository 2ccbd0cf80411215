package com.solraria.tisweb.osgi.rtm.healthcheck.api;

import com.solraria.tisweb.osgi.rtm.healthcheck.api.exception.CheckServiceException;
import com.solraria.tisweb.osgi.rtm.healthcheck.exception.ClientRegistrationException;
import com.solraria.tisweb.osgi.rtm.healthcheck.model.ServiceIds;

import java.util.List;

public interface ClientService {
    /**
     * Registers client on health check server machine
     */
    List<ServiceIds> registerClient(List<Integer> accountIds) throws ClientRegistrationException;

    /**
     * Checks if registered service is in the database
     *
     * @return registered service ids
     */
    List<ServiceIds> checkService() throws CheckServiceException;

    /**
     * Obtains an access token from the health check server for later requests.
     */
    void fetchToken();

    void markServicesAsExpired();

    /**
     * Returns the account IDs that have no matching entry in the given list of registered
     * accounts.
     */
    List<Integer> getNotRegisteredAccountIds(List<ServiceIds> registeredAccounts);
}
