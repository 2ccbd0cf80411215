/*
 * Stores the port clients use to reach this instance.
 */
package com.solraria.tisweb.osgi.dmm.httpserver;

public interface InstanceStatusPersisterService {
    void saveClientPort(int port);
}
