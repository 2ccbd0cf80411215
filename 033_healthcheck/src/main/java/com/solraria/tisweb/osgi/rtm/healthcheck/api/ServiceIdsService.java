/*
 * Holds service ID records, written through update and read back through getServiceIds.
 */
package com.solraria.tisweb.osgi.rtm.healthcheck.api;

import com.solraria.tisweb.osgi.rtm.healthcheck.model.ServiceIds;

import java.util.List;

public interface ServiceIdsService {

    void update(List<ServiceIds> serviceIds);
    
    List<ServiceIds> getServiceIds();
}
