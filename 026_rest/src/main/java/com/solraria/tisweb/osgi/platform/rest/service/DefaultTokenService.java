/*
 * Keeps the current authorization token in memory, keeps it in step with a TokenConfiguration,
 * checks it against a remote user-details endpoint, and obtains a new one by posting credentials
 * to a login endpoint. Configuration changes arrive through refresh, which decides whether to
 * adopt the new token, restore the current one or announce expiry. Expiry and absence are
 * announced as OSGi events on TokenTopic topics. HTTP calls go through RequestService, which hands
 * back an Optional response, and endpoint URLs come from AdminToolConfigService.
 */
package com.solraria.tisweb.osgi.platform.rest.service;

import com.solraria.tisweb.osgi.platform.rest.api.AdminToolConfigService;
import com.solraria.tisweb.osgi.platform.rest.api.RequestService;
import com.solraria.tisweb.osgi.platform.rest.api.TokenConfiguration;
import com.solraria.tisweb.osgi.platform.rest.api.TokenService;
import com.solraria.tisweb.osgi.platform.rest.model.TokenResponse;
import com.solraria.tisweb.osgi.platform.rest.model.TokenTopic;
import com.solraria.tisweb.osgi.platform.rest.model.User;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.ws.rs.client.Entity;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;

import org.apache.commons.lang3.StringUtils;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lombok generates a constructor taking the four final collaborators, getters for all fields and a
 * setter for the mutable token.
 */
@RequiredArgsConstructor
@Getter
@Setter
public class DefaultTokenService implements TokenService{

    private static final Logger log = LoggerFactory.getLogger(DefaultTokenService.class);
    /**
     * Key in the configuration property map from which refresh reads the token.
     */
    private static final String TOKEN_PROPERTY = "token";
    private static final String METHOD_GET = "GET";
    private static final String METHOD_POST = "POST";

    private final TokenConfiguration tokenConfiguration;
    private final EventAdmin eventAdmin;
    private final RequestService requestService;
    private final AdminToolConfigService adminToolConfigService;

    /**
     * Token shared by every method; the empty string stands for no token held.
     */
    private String token = "";


    /**
     * A missing key clears only the field and leaves the configuration untouched, a non-String
     * value is ignored, and a value equal to the held token does nothing.
     */
    public void refresh(Map<String, Object> properties) throws IOException {

        Object tokenProperty = properties.get(TOKEN_PROPERTY);

        if (Objects.isNull(tokenProperty)) {
            log.info("Token property does not exist.");
            token = "";
            return;
        }

        if (!(tokenProperty instanceof String)) {
            log.warn("Token property {} is not String.", tokenProperty);
            return;
        }

        final String configToken = (String) tokenProperty;
        if (token.equals(configToken)) {
            return;
        }

        // An empty configured token restores the current one if it is still valid, otherwise expiry is signalled
        if (configToken.isEmpty()) {
            log.info("Refreshing token configuration.");
            // Reaching here means the held token is non-empty, since an empty one would have
            // matched above, so isTokenValid performs the remote check.
            if (isTokenValid()) {
                tokenConfiguration.update(token);
                return;
            }

            // The field keeps its old value; only listeners on the EXPIRED topic learn of it.
            eventAdmin.postEvent(
                    new Event(TokenTopic.EXPIRED.getValue(), Collections.<String, Object>emptyMap()));
            return;
        }

        // The field is assigned before the configuration write, so if update throws IOException
        // the field already holds the new token.
        token = configToken;
        tokenConfiguration.update(configToken);
    }

    @Override
    public boolean isTokenValid() {
        String token = getToken();
        if (StringUtils.isEmpty(token)) {
            return false;
        }
        String userDetailsUrl = adminToolConfigService.getUserDetailsUrl();
        requestService.logRequest(METHOD_GET, userDetailsUrl);
        Optional<Response> response = requestService.makeRequest(userDetailsUrl, webTarget -> webTarget.request(MediaType.APPLICATION_JSON_TYPE)
                .header(HttpHeaders.AUTHORIZATION, token).async().get());

        if (!response.isPresent()) {
            log.info(
                    "Cannot check if token is valid, service not available, internet connection is down or the application has not been authenticated.");
            return true;
        }

        response.ifPresent(resp -> requestService.logResponse(METHOD_GET, userDetailsUrl, resp));
        return response.get().getStatus() != Response.Status.UNAUTHORIZED.getStatusCode();
    }

    @Override
    public boolean isTokenMissing() {
        String token = getToken();
        boolean empty = token.isEmpty();
        if (empty) {
            eventAdmin
                    .postEvent(new Event(TokenTopic.MISSING.getValue(), Collections.<String, Object>emptyMap()));
        }
        return empty;
    }

    @Override
    public void fetchAndSaveToken(String account, String username, String password) {
        String token = getToken();
        if (StringUtils.isNotBlank(token)) {
            log.info("Token is already present. Aborting.");
            return;
        }

        User user = User.builder()
                .account(account)
                .username(username)
                .password(password)
                .build();

        String loginUri = adminToolConfigService.getLoginUrl();

        Optional<Response> response = requestService.makeRequest(loginUri, webTarget -> webTarget
                .request(MediaType.APPLICATION_JSON_TYPE)
                .async()
                .post(Entity.entity(user, MediaType.APPLICATION_JSON_TYPE)));

        requestService.logRequest(METHOD_POST, loginUri);
        if (!response.isPresent()) {
            log.warn("Cannot reach service, token cannot be fetched");
            return;
        }

        handleLoginResponse(loginUri, response.get());
    }

    /**
     * Only a 200 yields a token, while 401 and every other status are just logged. The
     * configuration is written before the field, so an IOException from update leaves the field
     * unchanged and is only logged.
     */
    private void handleLoginResponse(String loginUri, Response response) {
        requestService.logResponse(METHOD_POST, loginUri, response);
        if (response.getStatus() == Response.Status.UNAUTHORIZED.getStatusCode()) {
            log.warn("Wrong account, username or password. Token cannot be fetched.");
            return;
        }
        if (response.getStatus() != Response.Status.OK.getStatusCode()) {
            log.warn("Received status: {} from mock tool. Token cannot be fetched.", response.getStatus());
            return;
        }
        TokenResponse tokenResponse = response.readEntity(TokenResponse.class);
        try {
            tokenConfiguration.update(tokenResponse.getToken());
            setToken(tokenResponse.getToken());
            log.info("Token has been generated.");
        } catch (IOException e) {
            log.error(e.getLocalizedMessage(), e);
        }
    }

    @Override
    public void resetToken() throws IOException {
        setToken("");
        tokenConfiguration.update("");
    }

}
