/*
 * Tests that reading the inserted card and asking the backend for a quick view turns each backend
 * answer into the right Response. A Vert.x server on a free localhost port stands in for the
 * backend, and the static backendStatus chooses its reply. The static cardReader mock supplies the
 * card bytes. @BeforeAll starts the server before building driverCardReader, because the reader
 * needs the port the server got. Each test first stubs readCard, then sets backendStatus where it
 * needs one, then calls uploadDriverDataFile and checks the status code and result.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.smartcard;

import com.solraria.tisweb.dmm.tacho.cardreader.api.CardReader;
import com.solraria.tisweb.dmm.tacho.cardreader.api.CardReaderException;
import com.solraria.tisweb.osgi.dmm.device.core.drivercard.DefaultDriverCardService;
import com.solraria.tisweb.osgi.dmm.httpserver.authenication.ThreadLocalSecurityContext;
import com.solraria.tisweb.osgi.dmm.httpserver.downloadkey.ErrorResponse;
import com.solraria.tisweb.osgi.dmm.httpserver.instanceinfo.VersionProvider;
import com.solraria.tisweb.osgi.dmm.httpserver.restclient.MultiFileSenderImpl;
import com.solraria.tisweb.osgi.dmm.httpserver.restclient.QuickViewDto;
import com.solraria.tisweb.osgi.dmm.httpserver.restclient.RetryEnsurer;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.DmmWebClient;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.client.ClientOptions;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.client.DmmServerClient;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.Response;

import io.vertx.core.Vertx;
import io.vertx.core.http.HttpServer;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.Router;
import io.vertx.ext.web.handler.BodyHandler;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeout;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

/**
 * Quick view of the inserted card: its bytes go to the backend's hours engine (a Vert.x server in
 * the test answering from the size it got), whose answer is handed back.
 */
class QuickViewTest {

    /**
     * Read on a Vert.x event-loop thread but set from the test thread, so an AtomicInteger keeps
     * the new status visible to the route handler.
     */
    private static final AtomicInteger backendStatus = new AtomicInteger(200);
    /**
     * One static mock serves every test and is never reset, so each test stubs readCard again
     * before it reads the card.
     */
    private static final CardReader cardReader = mock(CardReader.class);
    private static Vertx vertx;
    private static DriverCardReaderImpl driverCardReader;

    @BeforeAll
    static void start() throws Exception {
        vertx = Vertx.vertx();
        Router router = Router.router(vertx);
        // Registered on every route so the request body is buffered before the POST handler runs;
        // the handler reads ctx.body().length().
        router.route().handler(BodyHandler.create());
        // 204 sends an empty body, 200 sends JSON whose legislation is "card of N bytes" for an
        // N-byte request body, 502 sends plain text, and any other status sends a JSON message.
        router.post("/tm/hours-engine-service/v1/tachomat/quickview").handler(ctx -> ctx.response()
                .setStatusCode(backendStatus.get())
                .end(backendStatus.get() == 204 ? "" : backendStatus.get() == 200
                        ? new JsonObject().put("legislation", "card of " + ctx.body().length() + " bytes").encode()
                        : backendStatus.get() == 502 ? "Bad Gateway"
                        : new JsonObject().put("message", "not a driver card").encode()));
        // Port 0 lets the OS pick a free port; the blocking get waits up to 10 seconds so
        // actualPort() is known below.
        HttpServer backend = vertx.createHttpServer().requestHandler(router).listen(0, "localhost")
                .toCompletionStage().toCompletableFuture().get(10, TimeUnit.SECONDS);

        driverCardReader = reader(backend.actualPort());
    }

    /**
     * Builds a fresh reader that sends to the given port, so the unreachable-backend test can aim
     * one at a port where nothing listens.
     */
    private static DriverCardReaderImpl reader(int backendPort) {
        ThreadLocalSecurityContext securityContext = new ThreadLocalSecurityContext();
        // The client takes its authorization from this context, so a token is saved before the
        // client is built.
        securityContext.saveAuthorizationToken("good-token");
        DmmServerClient client = new DmmServerClient(backendPort, "localhost", "/tm",
                new DmmWebClient(vertx, new ClientOptions(false, false, true)), securityContext,
                mock(VersionProvider.class));
        return new DriverCardReaderImpl(new DefaultDriverCardService(cardReader), null,
                new MultiFileSenderImpl("10", "SECONDS", client, new RetryEnsurer("100", "2")), null);
    }

    @AfterAll
    static void stop() throws Exception {
        // Closing Vert.x also stops the backend server and the web client, waiting at most 10
        // seconds.
        vertx.close().toCompletionStage().toCompletableFuture().get(10, TimeUnit.SECONDS);
    }

    @Test
    void theBackendsQuickViewOfTheCardIsReturned() throws Exception {
        // A relative path into another module's test resources, so the test must run with the
        // module folder as its working directory.
        byte[] card = Files.readAllBytes(Path.of("../004_core/src/test/resources/cards/driver-card-gen2.ddd"));
        when(cardReader.readCard()).thenReturn(card);

        backendStatus.set(200);
        Response view = driverCardReader.uploadDriverDataFile();
        assertEquals(200, view.getStatusCode());
        // The expected text is built from card.length, so it matches only if the body the backend
        // got was exactly the card's byte count.
        assertEquals("card of " + card.length + " bytes", ((QuickViewDto) view.getResult()).getLegislation());

        backendStatus.set(204);
        // A 204 has no body, so only the status is checked.
        assertEquals(204, driverCardReader.uploadDriverDataFile().getStatusCode());

        backendStatus.set(400);
        Response refused = driverCardReader.uploadDriverDataFile();
        assertEquals(400, refused.getStatusCode());
        // A JSON error body from a non-2xx answer comes back as an ErrorResponse carrying its
        // message.
        assertEquals("not a driver card", ((ErrorResponse) refused.getResult()).getMessage());

        // A plain-text error page is answered at once, not after the three minutes' wait.
        backendStatus.set(502);
        // assertTimeout lets the call run to its end and then fails if it took longer than 20
        // seconds.
        Response proxyError = assertTimeout(Duration.ofSeconds(20), () -> driverCardReader.uploadDriverDataFile());
        assertEquals(502, proxyError.getStatusCode());
        // A non-JSON body comes back as the raw string.
        assertEquals("Bad Gateway", proxyError.getResult());
    }

    @Test
    void anUnreachableBackendIsAServerSideError() throws Exception {
        when(cardReader.readCard()).thenReturn(Files.readAllBytes(Path.of("../004_core/src/test/resources/cards/driver-card-gen2.ddd")));
        int port;
        // Binding port 0 and closing the socket at once yields a port that nothing is listening
        // on.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }

        // A refused connection must come back as 500 within 20 seconds.
        assertEquals(500, assertTimeout(Duration.ofSeconds(20), () -> reader(port).uploadDriverDataFile()).getStatusCode());
    }

    @Test
    void withoutAReadableCardNothingIsSent() throws Exception {
        // The card read fails, so no card bytes are there to send.
        when(cardReader.readCard()).thenThrow(new CardReaderException("no card"));

        // A failed card read comes back as 404.
        assertEquals(404, driverCardReader.uploadDriverDataFile().getStatusCode());
    }
}
