/*
 * Wires the config, request, token and message-consumer services against a local HttpServer that
 * serves /login and /me. The token configuration comes from a mocked ConfigurationAdmin whose
 * properties are the shared tokenProperties table. EventAdmin posts are recorded by topic, and
 * each server handler appends a line to requests, so tests see which calls reached the backend.
 * Cases covered are login storage, rejected login, token checks via /me, the tokenMissing,
 * tokenExpired and tokenValid events from JSON requests, and a configuration refresh.
 */
package com.solraria.tisweb.osgi.platform.rest.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.ws.rs.core.Response;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;

/**
 * The REST client base as Blueprint wires it, against a local HTTP server that plays the backend:
 * login answers a token for one known user, user details answer 401 for any other token.
 */
class TokenAndRequestsTest {

    private static final String TOKEN = "token-1";

    private HttpServer server;
    /**
     * Synchronized lists, because server handler threads add to them while the test thread reads.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final List<String> topics = Collections.synchronizedList(new ArrayList<>());
    /**
     * getProperties returns this same table each time, so assertions read the token straight from
     * it.
     */
    private final Hashtable<String, Object> tokenProperties = new Hashtable<>();
    private DefaultConfigService config;
    private DefaultTokenService tokenService;
    private DefaultMessageConsumerService consumer;

    @BeforeEach
    void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and base reads it back from getAddress.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/login", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add("login " + body);
            // Only this account, user name and password gets a token. The match is on raw JSON
            // substrings, so it depends on the field names User serializes.
            boolean known = body.contains("\"account\":\"demo\"") && body.contains("\"username\":\"admin\"")
                    && body.contains("\"password\":\"secret\"");
            reply(ex, known ? 200 : 401, known ? "{\"token\":\"" + TOKEN + "\"}" : "");
        });
        server.createContext("/me", ex -> {
            requests.add("me " + ex.getRequestHeaders().getFirst("Authorization"));
            // Authorization must equal the bare token, with no scheme prefix.
            boolean valid = TOKEN.equals(ex.getRequestHeaders().getFirst("Authorization"));
            reply(ex, valid ? 200 : 401, valid ? "{\"accountID\":1}" : "");
        });
        server.start();

        ConfigurationAdmin configurationAdmin = mock(ConfigurationAdmin.class);
        Configuration configuration = mock(Configuration.class);
        when(configurationAdmin.getConfiguration("com.solraria.tisweb.osgi.platform.token")).thenReturn(configuration);
        when(configuration.getProperties()).thenReturn(tokenProperties);
        // An empty stored token is the starting state for every test.
        tokenProperties.put("token", "");
        EventAdmin eventAdmin = mock(EventAdmin.class);
        // Records only each posted event's topic.
        doAnswer(inv -> topics.add(((Event) inv.getArgument(0)).getTopic())).when(eventAdmin).postEvent(any());

        String base = "http://localhost:" + server.getAddress().getPort();
        config = new DefaultConfigService();
        config.setLoginUrl(base + "/login");
        config.setUserDetailsUrl(base + "/me");
        DefaultRequestService requestService = new DefaultRequestService();
        tokenService = new DefaultTokenService(new DefaultTokenConfiguration(configurationAdmin), eventAdmin,
                requestService, config);
        consumer = new DefaultMessageConsumerService(config, eventAdmin, tokenService, requestService);
    }

    @AfterEach
    void tearDown() {
        server.stop(0);
    }

    /**
     * A length of -1 tells HttpExchange that no body follows. close ends the exchange so the
     * client gets its response.
     */
    private static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            ex.getResponseBody().write(bytes);
        }
        ex.close();
    }

    @Test
    void loginStoresTheTokenInMemoryAndConfiguration() {
        tokenService.fetchAndSaveToken("demo", "admin", "secret");

        assertEquals(TOKEN, tokenService.getToken());
        assertEquals(TOKEN, tokenProperties.get("token"));
        assertTrue(tokenService.isTokenValid());
    }

    @Test
    void loginWithWrongPasswordLeavesNoToken() {
        tokenService.fetchAndSaveToken("demo", "admin", "wrong");

        assertEquals("", tokenService.getToken());
        assertEquals("", tokenProperties.get("token"));
        // A rejected login makes exactly one request and no /me validation call.
        assertEquals(1, requests.size());
    }

    @Test
    void tokenAnsweredWith401IsInvalid() {
        // setToken sends nothing, so the single /me request comes from isTokenValid.
        tokenService.setToken("stale");

        assertFalse(tokenService.isTokenValid());
        assertEquals(List.of("me stale"), requests);
    }

    @Test
    void tokenCountsAsValidWhenTheBackendDoesNotAnswer() {
        // With the server stopped the connection fails, yet the token is expected to count as
        // valid.
        server.stop(0);
        tokenService.setToken("stale");

        assertTrue(tokenService.isTokenValid());
    }

    @Test
    void requestWithoutTokenIsSkippedAndReportsMissingToken() {
        // With no token set, the result is empty, no request reaches the server, and tokenMissing
        // is posted.
        Optional<Response> response = consumer.makeJsonGetRequest(config.getUserDetailsUrl());

        assertTrue(response.isEmpty());
        assertTrue(requests.isEmpty());
        assertEquals(List.of("tokenMissing"), topics);
    }

    @Test
    void requestResultsPostTokenExpiredOrValid() {
        tokenService.setToken("stale");
        assertEquals(401, consumer.makeJsonGetRequest(config.getUserDetailsUrl()).get().getStatus());
        tokenService.setToken(TOKEN);
        assertEquals(200, consumer.makeJsonGetRequest(config.getUserDetailsUrl()).get().getStatus());

        // Polls for up to about half a second for both topics before checking their order.
        awaitTopics(2);
        assertEquals(List.of("tokenExpired", "tokenValid"), topics);
    }

    @Test
    void clearedConfigurationWithInvalidTokenPostsTokenExpired() throws IOException {
        tokenService.setToken("stale");

        // A refresh with an empty token, while the in-memory token is rejected by /me, must post
        // tokenExpired and leave the stored token empty.
        tokenService.refresh(Map.of("token", ""));

        assertEquals(List.of("tokenExpired"), topics);
        assertEquals("", tokenProperties.get("token"));
    }

    private void awaitTopics(int count) {
        // At most 50 sleeps of 10 ms. It returns early once count topics have arrived and never
        // fails by itself.
        for (int i = 0; i < 50 && topics.size() < count; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
