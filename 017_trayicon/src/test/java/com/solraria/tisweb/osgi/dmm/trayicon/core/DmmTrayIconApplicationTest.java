/*
 * Runs the tray application's main with the registration flag and a token against the shared test
 * HTTPS server, then checks that exactly one GET to the registration path carried that token.
 */
package com.solraria.tisweb.osgi.dmm.trayicon.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class DmmTrayIconApplicationTest {

    @Test
    void triggerRegisterClientPortMakesOneRegistrationCallAndReturns() throws Exception {
        LocalDmmServer server = LocalDmmServer.get();
        server.reply("/api/v1/registerclientport", 200, "");

        DmmTrayIconApplication.main(new String[] {"--triggerRegisterClientPort", "abc"});

        // The server and its request list are shared by every test in the JVM, so only
        // registration requests are counted.
        List<String> registrations = server.requests.stream()
                .filter(request -> request.contains("registerclientport"))
                .collect(Collectors.toList());
        assertEquals(List.of("GET /api/v1/registerclientport?token=abc"), registrations);
    }
}
