/*
 * Asks the client's status endpoint over HTTPS and maps the reply onto a Status value, treating
 * every failure as NOT_RUNNING. The URL is reread through getFreshProperty on each call, so a
 * changed URL is picked up at once. The request goes through the injected RequestHandler, and
 * readAll turns the body into one string that is then unquoted and matched by enum name.
 */
package com.solraria.tisweb.osgi.dmm.trayicon.core.service;

import com.solraria.tisweb.osgi.dmm.trayicon.api.service.CheckStatusService;
import com.solraria.tisweb.osgi.dmm.trayicon.api.service.RequestHandler;
import com.solraria.tisweb.osgi.dmm.trayicon.api.service.TrayIconPropertiesManagerService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.net.ssl.HttpsURLConnection;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.codec.Charsets;

/**
 * This class represents Check Status feature
 * class Implements {@link CheckStatusService} and its methods.
 **/
@AllArgsConstructor
@Slf4j
public class DefaultCheckStatusService implements CheckStatusService {

    private static final String STATUS_URL_PROPERTY_KEY = "checkStatusUrl";

    /**
     * Lombok's constructor takes requestHandler then properties, in field order.
     */
    private final RequestHandler requestHandler;
    private final TrayIconPropertiesManagerService properties;

    /**
     * Check DMM Client status.
     *
     * @return Status of CheckStatus enum
     */
    @Override
    public Status checkStatus() {
        try {
            Optional<HttpsURLConnection> connection = requestHandler.makeHttpsGetRequest
                    (properties.getFreshProperty(STATUS_URL_PROPERTY_KEY));

            if (!connection.isPresent()) return Status.NOT_RUNNING;
            int responseCode = connection.get().getResponseCode();

            // Any code other than 200 counts as not running, and the body is not read.
            if (responseCode != 200) return Status.NOT_RUNNING;

            String body = readAll(connection.get());
            // Strips JSON-style quotes, so a body of NOT_RUNNING wrapped in quotes becomes
            // NOT_RUNNING; a name with no matching constant makes valueOf throw, which the catch
            // below turns into NOT_RUNNING.
            String unquotedBody = body.replaceAll("\"", "");

            return Status.valueOf(unquotedBody);
        } catch (Exception exc) {
            log.error("Cannot check status of DMM Client.", exc);
            return Status.NOT_RUNNING;
        }
    }

    private String readAll(HttpsURLConnection connection) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), Charsets.UTF_8))) {
            // A multi-line body is joined with the platform line separator and so can never match
            // a constant name.
            return reader.lines().collect(Collectors.joining(System.lineSeparator()));
        }
    }

}
