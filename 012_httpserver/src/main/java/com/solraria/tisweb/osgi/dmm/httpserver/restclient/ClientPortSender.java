/*
 * Contract for registering a client port and returning the remote service's response.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.restclient;

import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.Response;

public interface ClientPortSender {
    Response registerClientPort(int port);
}
