/*
 * Fetches the user's display settings from the server through the Vert.x web client and turns the
 * asynchronous reply into a blocking result. getUserSetting sends the GET and gives the response
 * handler a one-slot queue. It then waits up to ten seconds for the handler to put the parsed DTO
 * there. On a timeout, a failed request or any exception it returns defaults: first-name/last-name
 * drivers, registration-only vehicles and name-reference sites.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.user;

import static com.solraria.tisweb.osgi.dmm.httpserver.user.DriverDisplaySettings.FIRST_NAME_LAST_NAME;
import static com.solraria.tisweb.osgi.dmm.httpserver.user.SiteDisplaySettings.NAME_REFERENCE;
import static com.solraria.tisweb.osgi.dmm.httpserver.user.VehicleDisplaySettings.REGISTRATION;

import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.client.DmmServerClient;

import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.buffer.Buffer;
import io.vertx.ext.web.client.HttpResponse;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@AllArgsConstructor
public class UserSettingServiceImpl implements UserSettingService {
    private final DmmServerClient dmmServerClient;
    private final String USER_SETTINGS_PATH = "/master-data-service/v1/settings/user/";

    @Override
    public SettingsDto getUserSetting() {
        try {
            // Capacity one is enough because the handler puts at most one DTO per request.
            BlockingQueue<SettingsDto> settings = new ArrayBlockingQueue<>(1, true);
            dmmServerClient.createGetRequest(USER_SETTINGS_PATH).send(getSettings(settings));
            // Yields null after ten seconds if nothing arrived, for example when the request
            // failed, because the handler then puts nothing.
            SettingsDto result = settings.poll(10, TimeUnit.SECONDS);
            if (result != null) {
                return result;
            }
        } catch (Exception e) {
            log.error("Problem with get user settings", e);
        }
        return new SettingsDto(FIRST_NAME_LAST_NAME, REGISTRATION, NAME_REFERENCE);
    }

    private Handler<AsyncResult<HttpResponse<Buffer>>> getSettings(BlockingQueue<SettingsDto> settings) {
        return ar -> {
            // A failed request is dropped without logging; the caller's poll then times out and
            // the defaults apply.
            if (ar.succeeded()) {
                HttpResponse<Buffer> result = ar.result();
                try {
                    settings.put(result.bodyAsJson(SettingsDto.class));
                } catch (InterruptedException e) {
                    log.error("Problem with get user settings", e);
                }
            }
        };
    }

}
