/*
 * Defines the status endpoint paths and a two-value client status, running or updating.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.status;

public interface ClientStatusService {
    String PATH = "/v1/status";

    String CLIENT_STATUS_SUB_PATH = "/check";

    Status getStatus();

    enum Status {
        RUNNING,
        UPDATING
    }
}
