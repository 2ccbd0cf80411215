/*
 * Supplies the client port and the token needed to register it.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.clientPort;

public interface RegisterClientPortService {
    void registerClientPort(String token);

    void setClientPort(int port);
}
