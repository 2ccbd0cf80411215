package com.solraria.tisweb.osgi.dmm.trayicon.core.service;

import com.solraria.tisweb.osgi.dmm.trayicon.api.service.RegisterClientPortService;
import com.solraria.tisweb.osgi.dmm.trayicon.api.service.RequestHandler;
import com.solraria.tisweb.osgi.dmm.trayicon.api.service.TrayIconPropertiesManagerService;

import java.io.IOException;
import java.util.Optional;

import javax.net.ssl.HttpsURLConnection;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * This class represents register client port feature.
 * Class implements {@link RegisterClientPortService} and its methods.
 **/
@AllArgsConstructor
@Slf4j
public class DefaultRegisterClientPortService implements RegisterClientPortService {

    private static final String TRIGGER_REGISTER_CLIENT_PORT_URL_PROPERTY_KEY = "triggerRegisterClientPortUrl";
    private final RequestHandler requestHandler;
    private final TrayIconPropertiesManagerService properties;

    /**
     * Triggers registration of the client port.
     * First gets a freshly reloaded url and appends the token.
     * Then it sends the request by reading the response code.
     */
    @Override
    public void registerClientPort(String token) {
        // The token is appended without URL encoding, so reserved characters in it change the
        // query.
        String url = String.format("%s?token=%s", properties.getFreshProperty(TRIGGER_REGISTER_CLIENT_PORT_URL_PROPERTY_KEY), token);
        Optional<HttpsURLConnection> optHttpsURLConnection = requestHandler.makeHttpsGetRequest(url);
        try {
            if (optHttpsURLConnection.isPresent()) {
                // Reading the response code is what actually sends the request; the code itself is
                // ignored.
                optHttpsURLConnection.get().getResponseCode();
            } else {
                log.error("Cannot trigger client to send port number.");
            }
        } catch (IOException e) {
            log.error("Cannot trigger client to send port number.{}", e.getMessage());
        }
    }
}
