/*
 * Fetches the client's version as the first line of a GET response. It falls back to the
 * configured unknown-version text when no connection is made or reading fails.
 */
package com.solraria.tisweb.osgi.dmm.trayicon.core.service;

import com.solraria.tisweb.osgi.dmm.trayicon.api.service.CheckVersionService;
import com.solraria.tisweb.osgi.dmm.trayicon.api.service.RequestHandler;
import com.solraria.tisweb.osgi.dmm.trayicon.api.service.TrayIconPropertiesManagerService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Optional;

import javax.net.ssl.HttpsURLConnection;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@AllArgsConstructor
@Slf4j
public class DefaultCheckVersionService implements CheckVersionService {

    private static final String VERSION_URL_PROPERTY_KEY = "checkVersionUrl";
    private static final String UNKNOWN_VERSION_PROPERTY_KEY = "unknownVersion";

    private final RequestHandler requestHandler;
    /**
     * Being final and initialised here, this field is left out of the Lombok constructor, which
     * takes only requestHandler.
     */
    private final TrayIconPropertiesManagerService properties = DefaultTrayIconPropertiesManagerService.getInstance();

    @Override
    public String getVersion() {
        try {
            Optional<HttpsURLConnection> optHttpsURLConnection = requestHandler.makeHttpsGetRequest
                    (properties.getProperty(VERSION_URL_PROPERTY_KEY));
            if (optHttpsURLConnection.isPresent()) {
                InputStream inputStream = optHttpsURLConnection.get().getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
                // Only the first line is returned, decoded with the platform default charset; an
                // empty body makes readLine give null, which is returned instead of the fallback
                // value.
                return br.readLine();
            }
        } catch (IOException e) {
            // Only IOException is caught, so runtime exceptions from the request or the properties
            // reach the caller.
            log.error("Cannot check version of DMM Client. {}", e.getLocalizedMessage());
        }
        return properties.getGlobalProperty(UNKNOWN_VERSION_PROPERTY_KEY);
    }
}
