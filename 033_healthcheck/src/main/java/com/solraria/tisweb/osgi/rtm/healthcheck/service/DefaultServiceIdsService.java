/*
 * Holds the most recent list of service ids in memory and starts with an empty list, so readers
 * see an empty list until update runs. update stores the given list itself, and getServiceIds
 * hands back that same list, so changes to it are seen by every holder.
 */
package com.solraria.tisweb.osgi.rtm.healthcheck.service;

import com.solraria.tisweb.osgi.rtm.healthcheck.api.ServiceIdsService;
import com.solraria.tisweb.osgi.rtm.healthcheck.model.ServiceIds;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultServiceIdsService implements ServiceIdsService {

    private static final Logger log = LoggerFactory.getLogger(DefaultServiceIdsService.class);

    private List<ServiceIds> serviceIds = new ArrayList<>();

    @Override
    public void update(List<ServiceIds> serviceIds) {
        this.serviceIds = serviceIds;
    }

    @Override
    public List<ServiceIds> getServiceIds() {
        return serviceIds;
    }
}
