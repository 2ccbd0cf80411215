/*
 * Answers two yes/no questions about the background services by combining the stored service ids
 * with the client service. areServicesRegistered compares the locally held service ids against
 * every known account id. areServicesOnline asks the remote service for current status and accepts
 * only if no entry reports offline.
 */
package com.solraria.tisweb.osgi.rtm.healthcheck.service;

import com.solraria.tisweb.osgi.rtm.healthcheck.api.BackgroundServiceStatusService;
import com.solraria.tisweb.osgi.rtm.healthcheck.api.ClientService;
import com.solraria.tisweb.osgi.rtm.healthcheck.api.ServiceIdsService;
import com.solraria.tisweb.osgi.rtm.healthcheck.api.exception.CheckServiceException;
import com.solraria.tisweb.osgi.rtm.healthcheck.model.ServiceIds;

import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultBackgroundServiceStatusService implements BackgroundServiceStatusService {

    private static final Logger log = LoggerFactory.getLogger(DefaultBackgroundServiceStatusService.class);

    private final ServiceIdsService serviceIdsService;
    private final ClientService registerClientService;


    @Override
    public boolean areServicesRegistered() {
        List<ServiceIds> serviceIds = serviceIdsService.getServiceIds();
        // With no stored service ids at all, this returns false even though the missing-account
        // comparison below would find nothing to report.
        if (serviceIds.isEmpty()) {
            return false;
        }
        // This is true only when every account id known to the client service, main and
        // sub-accounts, has a matching entry in the stored service ids.
        return registerClientService.getNotRegisteredAccountIds(serviceIds).isEmpty();
    }

    @Override
    public boolean areServicesOnline() {
        List<ServiceIds> onlineServices;
        try {
            onlineServices = registerClientService.checkService();
        } catch (CheckServiceException e) {
            log.warn("Unable to check thin client service status.");
            return false;
        }
        // An empty list from the check counts as online, because no entry fails the filter.
        return onlineServices.stream()
                .filter(s -> !s.isOnline()).collect(Collectors.toList())
                .isEmpty();
    }

    public DefaultBackgroundServiceStatusService(ServiceIdsService serviceIdsService, ClientService registerClientService) {
        this.serviceIdsService = serviceIdsService;
        this.registerClientService = registerClientService;
    }
}
