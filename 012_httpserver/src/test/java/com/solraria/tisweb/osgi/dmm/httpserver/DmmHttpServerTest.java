/*
 * The backend router starts first because DmmServerClient needs its port, and the local server is
 * built from real services around it. The server's own port is then read back from the instance
 * status file, not from the server object. Tests call the server through get and post or over
 * websockets, and see the backend's side effects in the queues and maps its handlers fill. All of
 * this state is static and shared: Mockito stubs, filesTheBackendHolds and the files in the
 * downloads folder carry over from one test to the next.
 */
package com.solraria.tisweb.osgi.dmm.httpserver;

import com.solraria.tisweb.dmm.tacho.cardreader.api.exception.TerminalNotPresentException;
import com.solraria.tisweb.dmm.tacho.cardreader.api.observer.SmartCardTerminalObserver;
import com.solraria.tisweb.dmm.tacho.cardreader.api.observer.TerminalDetails;
import com.solraria.tisweb.dmm.tacho.cardreader.api.observer.TerminalStateChange;
import com.solraria.tisweb.dmm.tacho.cardreader.api.observer.TerminalStateChangeListener;
import com.solraria.tisweb.dmm.tacho.cardreader.api.observer.TerminalType;
import com.solraria.tisweb.dmm.tacho.cardreader.api.rfid.RfidService;
import com.solraria.tisweb.osgi.dmm.device.api.key.DownloadKeyService;
import com.solraria.tisweb.dmm.tacho.cardreader.api.CardReader;
import com.solraria.tisweb.dmm.tacho.cardreader.api.rfid.RfidIdentifier;
import com.solraria.tisweb.osgi.dmm.device.api.printer.DmmPrintService;
import com.solraria.tisweb.osgi.dmm.device.api.time.BackendTimeProviderService;
import com.solraria.tisweb.osgi.dmm.device.core.drivercard.DefaultDriverCardService;
import com.solraria.tisweb.osgi.dmm.httpserver.print.ReportServiceImpl;
import com.solraria.tisweb.osgi.dmm.httpserver.restclient.ReportFilesImpl;
import com.solraria.tisweb.osgi.dmm.httpserver.restclient.TimeCheckerImpl;
import com.solraria.tisweb.osgi.dmm.httpserver.security.TachomatService;
import com.solraria.tisweb.osgi.dmm.httpserver.smartcard.DriverCardReaderImpl;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.controller.DriverCardReaderDriverInfoEndpointController;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.controller.ReportFilesEndpointController;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.security.controller.TachomatSecurityController;
import com.solraria.tisweb.osgi.dmm.device.core.file.DefaultFileSettingsService;
import com.solraria.tisweb.osgi.dmm.device.core.file.FileInfoFactory;
import com.solraria.tisweb.osgi.dmm.device.core.file.FileManagerServiceImpl;
import com.solraria.tisweb.osgi.dmm.device.core.hdd.DefaultHddService;
import com.solraria.tisweb.osgi.dmm.httpserver.authenication.AuthenticationFilter;
import com.solraria.tisweb.osgi.dmm.httpserver.file.FileListExecutorProvider;
import com.solraria.tisweb.osgi.dmm.httpserver.file.FileService;
import com.solraria.tisweb.osgi.dmm.httpserver.file.multiupload.MultiFileUploadEventConsumerFactory;
import com.solraria.tisweb.osgi.dmm.httpserver.file.multiupload.MultiFileUploadEventService;
import com.solraria.tisweb.osgi.dmm.httpserver.file.multiupload.MultiFileUploadResponseHandler;
import com.solraria.tisweb.osgi.dmm.httpserver.hdd.DefaultPathFileSelectionProvider;
import com.solraria.tisweb.osgi.dmm.httpserver.hdd.HddReaderImpl;
import com.solraria.tisweb.osgi.dmm.httpserver.hdd.PathProvider;
import com.solraria.tisweb.osgi.dmm.httpserver.restclient.FileCheckerImpl;
import com.solraria.tisweb.osgi.dmm.httpserver.restclient.MultiFileSenderImpl;
import com.solraria.tisweb.osgi.dmm.httpserver.restclient.RetryEnsurer;
import com.solraria.tisweb.osgi.dmm.httpserver.user.UserSettingServiceImpl;
import com.solraria.tisweb.osgi.dmm.httpserver.usersettings.UserSettingsServiceImpl;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.controller.HddReaderFilesEndpointController;
import com.solraria.tisweb.osgi.dmm.httpserver.authenication.ThreadLocalSecurityContext;
import com.solraria.tisweb.osgi.dmm.httpserver.clientPort.RegisterClientPortServiceImpl;
import com.solraria.tisweb.osgi.dmm.httpserver.downloadkey.DownloadKeyStatusService;
import com.solraria.tisweb.osgi.dmm.httpserver.downloadkey.scheduler.DownloadKeyStatusJob;
import com.solraria.tisweb.osgi.dmm.httpserver.downloadkey.scheduler.DownloadKeyStatusScheduler;
import com.solraria.tisweb.osgi.dmm.httpserver.file.websocket.FileUploadWebSocketController;
import com.solraria.tisweb.osgi.dmm.httpserver.file.websocket.FileUploadWebSocketService;
import com.solraria.tisweb.osgi.dmm.httpserver.instanceinfo.DefaultVersionProvider;
import com.solraria.tisweb.osgi.dmm.httpserver.restclient.ClientPortSenderImpl;
import com.solraria.tisweb.osgi.dmm.httpserver.restclient.TokenVerifierImpl;
import com.solraria.tisweb.osgi.dmm.httpserver.rfid.RfidReaderImpl;
import com.solraria.tisweb.osgi.dmm.httpserver.smartcard.TachomatDriverCardReader;
import com.solraria.tisweb.osgi.dmm.httpserver.status.DefaultClientStatusService;
import com.solraria.tisweb.osgi.dmm.httpserver.version.DefaultVersionService;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.DmmHttpServer;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.DmmWebClient;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.base.DefaultWebServerLauncher;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.base.DefaultWebSocketService;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.base.VertxInitializer;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.base.WebServerParameters;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.client.ClientOptions;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.client.DmmServerClient;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.controller.ClientStatusEndpointController;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.controller.ClientVersionEndpointController;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.controller.RfidReaderTagIdEndpointController;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.controller.TriggerRegisterClientPortEndpointController;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.websocket.DefaultCardStatusWebSocketController;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.websocket.DefaultMessageParsingService;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.websocket.DefaultRegisterTerminalStateChangedListenersService;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.websocket.DefaultTerminalStateChangedListener;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.websocket.DefaultWebSocketControllersDefinitions;
import com.solraria.tisweb.osgi.platform.autoupdate.api.AutoupdateStatusService;

import io.vertx.core.Future;
import io.vertx.core.Vertx;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.json.JsonArray;
import io.vertx.core.http.HttpClient;
import io.vertx.core.http.HttpClientOptions;
import io.vertx.core.http.HttpClientResponse;
import io.vertx.core.http.HttpMethod;
import io.vertx.core.http.HttpServer;
import io.vertx.core.http.WebSocket;
import io.vertx.core.http.WebSocketConnectOptions;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.Router;
import io.vertx.ext.web.handler.BodyHandler;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.Arrays;
import java.util.Base64;
import java.util.Hashtable;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.smartcardio.CardTerminals;

import org.apache.karaf.features.Feature;
import org.apache.karaf.features.FeaturesService;
import org.apache.karaf.info.ServerInfo;
import org.apache.karaf.scheduler.Scheduler;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.ArgumentCaptor;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.Version;
import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.when;

/**
 * The local HTTPS server wired as its Blueprint does, started by the launcher on a free port,
 * against a Vert.x server in the test that stands for the DMM backend (token "good-token" is
 * valid there). Devices and Karaf services are mocks.
 */
class DmmHttpServerTest {

    /**
     * The backend's /tm/v1/me answers 200 only when the Authorization header equals this exact
     * string, with no prefix. Any other value, or no header at all, gives 401.
     */
    private static final String GOOD_TOKEN = "good-token";
    private static final String KEYSTORE = "../assembly/src/main/resources/assembly/etc/dmm-keystore.jks";

    @TempDir
    static Path tempDir;

    /**
     * The one Vert.x instance behind the backend, the HTTPS client and the server under test; stop
     * closes it.
     */
    private static Vertx vertx;
    private static HttpServer backend;
    private static HttpClient client;
    /**
     * This is the port the server really bound to, read from the status file after start, because
     * port 0 was asked for.
     */
    private static int port;
    /**
     * Each entry is a JSON body the server posted to register its port, with the Authorization
     * header the backend received added under "token".
     */
    private static final BlockingQueue<JsonObject> registeredPorts = new LinkedBlockingQueue<>();
    /**
     * The mocks are static finals so that the wired services and the tests stub and verify the
     * very same objects.
     */
    private static final AutoupdateStatusService updateStatus = mock(AutoupdateStatusService.class);
    private static final RfidService rfidService = mock(RfidService.class);
    private static final DownloadKeyService downloadKeyService = mock(DownloadKeyService.class);
    /**
     * Captured from the observer mock during setup. Calling it stands in for a real card-terminal
     * event.
     */
    private static TerminalStateChangeListener terminalListener;
    /**
     * The same job the scheduler was given. The Scheduler is a mock, so nothing runs the job
     * unless a test calls execute itself.
     */
    private static DownloadKeyStatusJob dlkJob;
    /**
     * The mocked configuration hands out this path under server.properties.file, and the server
     * writes its port there.
     */
    private static Path statusFile;
    private static FileUploadWebSocketService fileUploadWebSocketService;
    /**
     * File ids that checkFileListExist reports as already held. The set is never cleared, so GEN2,
     * once added, stays held for the later tests too.
     */
    private static final Set<String> filesTheBackendHolds = ConcurrentHashMap.newKeySet();
    /**
     * Maps each uploaded file name to the source query parameter of its request, "PC" for HDD
     * uploads and "card" for card uploads.
     */
    private static final Map<String, String> uploadedFiles = new ConcurrentHashMap<>();
    private static final PathProvider pathDialog = mock(PathProvider.class);
    private static final CardReader cardReader = mock(CardReader.class);
    private static final DmmPrintService printService = mock(DmmPrintService.class);
    /**
     * The bodies the report service posts to the backend's tachomat confirmation route, in order.
     */
    private static final BlockingQueue<JsonObject> reportRequests = new LinkedBlockingQueue<>();
    /**
     * The backend's /tm/v1/time answers this instant. The card upload test expects it in the file
     * name (20240305_2207) and on the card.
     */
    private static final Instant BACKEND_NOW = Instant.parse("2024-03-05T22:07:00Z");
    /**
     * ISO-8859-1 maps each character to one byte, so these are exactly the bytes the backend
     * serves and the printer mock must receive.
     */
    private static final byte[] REPORT_PDF = "%PDF-1.4 report".getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
    private static Path downloads;
    private static Path settingsFile;
    /**
     * Names the two card fixtures are copied under. The backend's upload handler refuses GEN2 with
     * file-corrupted and accepts every other name.
     */
    private static final String GEN1 = "C_20230304_0915_H_MEIER_DF000000123456.DDD";
    private static final String GEN2 = "C_20230304_0915_H_MEIER_DF000000123457.DDD";

    /**
     * Runs once for the class. It must finish before any test, because every test uses port and
     * client, and setup fails if the launcher or the port file does not come through.
     */
    @BeforeAll
    static void startServer() throws Exception {
        vertx = VertxInitializer.initVertex();
        // The backend must be listening first, since DmmServerClient below is built with its
        // actual port.
        backend = startBackendPeer();

        // Any PID returns the same configuration, so every service given this admin sees these
        // properties, including the status file path.
        ConfigurationAdmin configurationAdmin = mock(ConfigurationAdmin.class);
        Configuration configuration = mock(Configuration.class);
        statusFile = tempDir.resolve("instance-status.properties");
        Hashtable<String, Object> properties = new Hashtable<>();
        properties.put("server.properties.file", statusFile.toString());
        when(configuration.getProperties()).thenReturn(properties);
        when(configurationAdmin.getConfiguration(anyString())).thenReturn(configuration);

        // Every feature lookup returns version 2.0.0, which the version endpoint is expected to
        // report.
        FeaturesService featuresService = mock(FeaturesService.class);
        Feature feature = mock(Feature.class);
        when(feature.getVersion()).thenReturn("2.0.0");
        when(featuresService.getFeature(anyString())).thenReturn(feature);

        // One context instance is handed to the filter, the backend client and the services that
        // call the backend.
        ThreadLocalSecurityContext securityContext = new ThreadLocalSecurityContext();
        // The base path /tm matches the prefix of every backend route below except /files. The
        // backend is a plain HTTP server on localhost.
        DmmServerClient dmmServerClient = new DmmServerClient(backend.actualPort(), "localhost", "/tm",
                new DmmWebClient(vertx, new ClientOptions(false, false, true)), securityContext,
                new DefaultVersionProvider(featuresService));

        // Whatever RegisterClientPortServiceImpl does with the ServerInfo service, it finds one
        // here, with an empty argument array.
        BundleContext bundleContext = mock(BundleContext.class);
        @SuppressWarnings("unchecked")
        ServiceReference<ServerInfo> serverInfoReference = mock(ServiceReference.class);
        ServerInfo serverInfo = mock(ServerInfo.class);
        when(serverInfo.getArgs()).thenReturn(new String[0]);
        when(bundleContext.getServiceReference(ServerInfo.class)).thenReturn(serverInfoReference);
        when(bundleContext.getService(serverInfoReference)).thenReturn(serverInfo);
        RegisterClientPortServiceImpl registerClientPortService = new RegisterClientPortServiceImpl(bundleContext,
                new ClientPortSenderImpl(dmmServerClient), securityContext,
                new InstanceStatusPersisterServiceImpl(configurationAdmin));

        // The same definitions object goes to the websocket service and to DmmHttpServer, so both
        // work from one set of registered controllers.
        DefaultWebSocketControllersDefinitions definitions = new DefaultWebSocketControllersDefinitions();
        DefaultWebSocketService webSocketService = new DefaultWebSocketService(vertx, definitions);
        DefaultDriverCardService driverCardService = new DefaultDriverCardService(cardReader);
        TachomatDriverCardReader tachomatCardReader = new TachomatDriverCardReader(driverCardService);
        // Download-key changes go out through the same websocket service the card-status socket
        // uses.
        DownloadKeyStatusService dlkStatusService = new DownloadKeyStatusService(downloadKeyService, webSocketService);
        dlkJob = new DownloadKeyStatusJob(dlkStatusService);
        Bundle bundle = mock(Bundle.class);
        when(bundle.getVersion()).thenReturn(Version.emptyVersion);
        // With a deep-stub Scheduler, whatever scheduling calls init makes get mock answers and
        // never start the job.
        DownloadKeyStatusScheduler dlkScheduler = new DownloadKeyStatusScheduler(configurationAdmin, bundle,
                mock(Scheduler.class, RETURNS_DEEP_STUBS), dlkJob);
        dlkScheduler.init();

        SmartCardTerminalObserver observer = mock(SmartCardTerminalObserver.class);
        // init should register a listener on the observer mock. The verify both checks that it did
        // so for card insertion and captures that listener for the websocket test.
        new DefaultRegisterTerminalStateChangedListenersService(
                new DefaultTerminalStateChangedListener(webSocketService, tachomatCardReader), observer, configurationAdmin).init();
        ArgumentCaptor<TerminalStateChangeListener> listener = ArgumentCaptor.forClass(TerminalStateChangeListener.class);
        verify(observer).addListener(eq(TerminalDetails.cardInsertion()), listener.capture());
        terminalListener = listener.getValue();

        FileUploadWebSocketController fileUploadController = new FileUploadWebSocketController(webSocketService);
        fileUploadWebSocketService = new FileUploadWebSocketService(fileUploadController);

        // HDD files: 011's real services over a folder of driver-card downloads; the tray icon's
        // settings file lives at ${karaf.data}\dmm-client-settings.json
        downloads = Files.createDirectories(tempDir.resolve("downloads"));
        // Set before any service below is built, so everything that reads karaf.data sees the temp
        // folder.
        System.setProperty("karaf.data", tempDir.resolve("data").toString());
        settingsFile = tempDir.resolve("data\\dmm-client-settings.json");
        BackendTimeProviderService backendTime = mock(BackendTimeProviderService.class);
        // The clock FileInfoFactory is given is fixed at the start of 2024.
        when(backendTime.getNow()).thenReturn(Instant.parse("2024-01-01T00:00:00Z"));
        DefaultHddService hddService = new DefaultHddService(new FileInfoFactory(backendTime),
                new DefaultFileSettingsService(), new FileManagerServiceImpl(configurationAdmin));
        // One response handler is shared by the HDD multi-upload consumers and the card upload
        // reader, so both report results on the file-upload websocket.
        MultiFileUploadResponseHandler responseHandler = new MultiFileUploadResponseHandler(fileUploadWebSocketService);
        // Upload events run on a pool of two threads, so the results of several files can arrive
        // in either order.
        FileService fileService = new FileService(new FileCheckerImpl(dmmServerClient, securityContext), downloadKeyService,
                hddService, new MultiFileUploadEventService(Executors.newFixedThreadPool(2),
                        new MultiFileUploadEventConsumerFactory(new MultiFileSenderImpl("10", "SECONDS", dmmServerClient,
                                new RetryEnsurer("100", "2")), securityContext, responseHandler), fileUploadWebSocketService),
                securityContext, new UserSettingServiceImpl(dmmServerClient), new FileListExecutorProvider(2));
        UserSettingsServiceImpl userSettings = new UserSettingsServiceImpl();
        // A separate sender instance, used by the card reader endpoint for single-card uploads.
        MultiFileSenderImpl multiFileSender = new MultiFileSenderImpl("10", "SECONDS", dmmServerClient,
                new RetryEnsurer("100", "2"));
        // ReportServiceImpl needs init before its controller serves requests; it reads from the
        // shared mocked configuration.
        ReportServiceImpl reportService = new ReportServiceImpl(printService, new ReportFilesImpl(dmmServerClient), configurationAdmin);
        reportService.init();
        HddReaderImpl hddReader = new HddReaderImpl(fileService, pathDialog,
                new DefaultPathFileSelectionProvider(userSettings), userSettings);
        // One authentication filter, the REST controllers, and two websocket controllers (card
        // status and file upload). Port 0 lets the system choose a free port.
        DmmHttpServer server = new DmmHttpServer(
                List.of(new AuthenticationFilter(securityContext, new TokenVerifierImpl(dmmServerClient))),
                new WebServerParameters(0, KEYSTORE, "changeit"),
                List.of(new ClientStatusEndpointController(new DefaultClientStatusService(updateStatus)),
                        new ClientVersionEndpointController(new DefaultVersionService(new DefaultVersionProvider(featuresService))),
                        new RfidReaderTagIdEndpointController(new RfidReaderImpl(rfidService)),
                        new TriggerRegisterClientPortEndpointController(registerClientPortService),
                        new HddReaderFilesEndpointController(hddReader),
                        new DriverCardReaderDriverInfoEndpointController(new DriverCardReaderImpl(driverCardService,
                                new TimeCheckerImpl(dmmServerClient), multiFileSender, responseHandler)),
                        new TachomatSecurityController(new TachomatService(tachomatCardReader)),
                        new ReportFilesEndpointController(reportService)),
                webSocketService, definitions,
                List.of(new DefaultCardStatusWebSocketController(tachomatCardReader, webSocketService,
                                new DefaultMessageParsingService(), dlkStatusService, dlkScheduler),
                        fileUploadController),
                registerClientPortService);
        // The launcher returns true on success; asserting it stops setup right away instead of
        // polling for a port that never comes.
        assertTrue(new DefaultWebServerLauncher(server, vertx).start());

        // the port the server got is saved for the tray icon; the file is created before the port is written in it
        Properties status = new Properties();
        // Up to 50 rounds of 100 ms, about 5 s. The file is read again each round because it can
        // exist before the port is written. If the port never appears, getProperty gives null and
        // parseInt throws, failing setup.
        for (int i = 0; i < 50 && status.getProperty("instance.client.port") == null; i++) {
            Thread.sleep(100);
            if (Files.exists(statusFile)) {
                try (var in = Files.newInputStream(statusFile)) {
                    status.load(in);
                }
            }
        }
        port = Integer.parseInt(status.getProperty("instance.client.port"));
        // The client trusts any certificate and skips host-name checks, so the keystore's
        // certificate needs neither a trusted issuer nor the name localhost.
        client = vertx.createHttpClient(new HttpClientOptions().setSsl(true).setTrustAll(true).setVerifyHost(false));
    }

    /**
     * Plain HTTP on a free localhost port. It returns once listening, or throws if binding takes
     * more than 10 s.
     */
    private static HttpServer startBackendPeer() throws Exception {
        Router router = Router.router(vertx);
        // The body handler runs before every route, so later handlers can read ctx.body() and
        // ctx.fileUploads(). Uploaded parts are stored under tempDir/uploads.
        router.route().handler(BodyHandler.create(tempDir.resolve("uploads").toString()));
        router.get("/tm/v1/me").handler(ctx -> ctx.response()
                .setStatusCode(GOOD_TOKEN.equals(ctx.request().getHeader("Authorization")) ? 200 : 401).end());
        router.post("/tm/dmm-data-receiver-service/v1/register/clientport").handler(ctx -> {
            // The Authorization header is stored with the body so the test can check which token
            // the registration used.
            registeredPorts.add(ctx.body().asJsonObject().put("token", ctx.request().getHeader("Authorization")));
            ctx.response().end("{}");
        });
        router.get("/tm/v1/time").handler(ctx -> ctx.response().end(new JsonObject().put("actualTime", BACKEND_NOW.toString()).encode()));
        // The answer points back at this backend's own port, so the report service then fetches
        // /files/report.pdf from here.
        router.post("/tm/report-service/v1/reports/download/tachomat/confirmation").handler(ctx -> {
            reportRequests.add(ctx.body().asJsonObject());
            ctx.response().end(new JsonObject().put("url", "http://localhost:" + ctx.request().localAddress().port()
                    + "/files/report.pdf").encode());
        });
        router.get("/files/report.pdf").handler(ctx -> ctx.response().end(Buffer.buffer(REPORT_PDF)));
        // Fixed user display settings, the same whatever the request.
        router.get("/tm/master-data-service/v1/settings/user/").handler(ctx -> ctx.response().end(
                "{\"driverDisplaySettings\":\"LAST_NAME_FIRST_NAME_REFERENCE\",\"vehicleDisplaySettings\":\"REGISTRATION\","
                        + "\"siteDisplaySettings\":\"NAME_REFERENCE\"}"));
        // which of the sent files the backend holds already
        router.post("/tm/storage-service/v2/files/checkFileListExist").handler(ctx -> {
            // Each field of the request body is a file id mapped to base64 content. The answer per
            // file is the id, Arrays.hashCode of the decoded bytes widened to long, and whether
            // the id is in filesTheBackendHolds.
            JsonArray result = new JsonArray();
            ctx.body().asJsonObject().forEach(file -> result.add(new JsonObject()
                    .put("fileId", file.getKey())
                    .put("checksum", (long) Arrays.hashCode(Base64.getDecoder().decode((String) file.getValue())))
                    .put("exist", filesTheBackendHolds.contains(file.getKey()))));
            ctx.response().end(result.encode());
        });
        // one file a request; a file named ...457 is refused
        router.post("/tm/dmm-data-receiver-service/v2/upload/files").handler(ctx -> {
            // Every multipart file in the request gets one result, and the results are wrapped
            // under fileUploadDtoList.
            JsonArray results = new JsonArray();
            ctx.fileUploads().forEach(upload -> {
                uploadedFiles.put(upload.fileName(), ctx.request().getParam("source"));
                results.add(new JsonObject().put("fileName", upload.fileName())
                        .put("status", upload.fileName().equals(GEN2) ? "file-corrupted" : "file-accepted"));
            });
            ctx.response().end(new JsonObject().put("fileUploadDtoList", results).encode());
        });
        // Returns the bound server; its actualPort is the port the client is pointed at.
        return vertx.createHttpServer().requestHandler(router).listen(0, "localhost")
                .toCompletionStage().toCompletableFuture().get(10, TimeUnit.SECONDS);
    }

    @AfterAll
    static void stop() throws Exception {
        // Closes the shared Vert.x instance, waiting up to 10 s.
        vertx.close().toCompletionStage().toCompletableFuture().get(10, TimeUnit.SECONDS);
    }

    /**
     * A null token sends no Authorization header, for routes that are reached without one or that
     * must refuse it. The call fails with a TimeoutException after 20 s.
     */
    private static Reply get(String uri, String token) throws Exception {
        return client.request(HttpMethod.GET, port, "localhost", uri)
                .compose(request -> {
                    if (token != null) {
                        request.putHeader("Authorization", token);
                    }
                    return request.send().compose(DmmHttpServerTest::reply);
                })
                .toCompletionStage().toCompletableFuture().get(20, TimeUnit.SECONDS);
    }

    /**
     * Always sends GOOD_TOKEN, since every POST route the tests use sits behind the authentication
     * filter.
     */
    private static Reply post(String uri, String body) throws Exception {
        return client.request(HttpMethod.POST, port, "localhost", uri)
                .compose(request -> request.putHeader("Authorization", GOOD_TOKEN).send(Buffer.buffer(body))
                        .compose(DmmHttpServerTest::reply))
                .toCompletionStage().toCompletableFuture().get(20, TimeUnit.SECONDS);
    }

    /**
     * Asked for in the event-loop task that sends the request, so the body handler is set before the
     * response can end: chained from the test thread, the response may already have ended, and a
     * body asked for after its end never completes.
     */
    private static Future<Reply> reply(HttpClientResponse response) {
        return response.body().map(body -> new Reply(response.statusCode(), body.toString()));
    }

    /**
     * REPLACE_EXISTING lets each test lay the folder out again, which also restores GEN1 after the
     * delete test removed it. The notes.txt file gives the DDD extension filter something to leave
     * out.
     */
    private static void downloadsOnDisk(boolean useDefaultPath) throws Exception {
        Files.copy(Path.of("../004_core/src/test/resources/cards/driver-card-gen1.ddd"), downloads.resolve(GEN1),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        Files.copy(Path.of("../004_core/src/test/resources/cards/driver-card-gen2.ddd"), downloads.resolve(GEN2),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        Files.writeString(downloads.resolve("notes.txt"), "not a download");
        // Backslashes are doubled because the path sits inside a JSON string, so a Windows path
        // decodes back to itself.
        Files.writeString(settingsFile, "{\"defaultPathConfigurationProperties\":{\"defaultPath\":\""
                + downloads.toString().replace("\\", "\\\\") + "\",\"useDefaultPath\":" + useDefaultPath + "}}");
    }

    /**
     * Asks the listing for files of type DRIVER with the extension DDD only.
     */
    private static final String DRIVER_FILES = "{\"fileExtensions\":[{\"type\":\"DRIVER\",\"extensions\":[\"DDD\"]}]}";

    /**
     * Record equality compares status and body, so one assertEquals on a Reply checks both.
     */
    private record Reply(int status, String body) {
    }

    @Test
    void statusCheckReportsUpdatesInProgress() throws Exception {
        when(updateStatus.isUpdateInProgress()).thenReturn(false);
        // The body is a JSON string literal, hence the quotes. No token is sent, so this route
        // works without authentication.
        assertEquals(new Reply(200, "\"RUNNING\""), get("/api/v1/status/check", null));

        when(updateStatus.isUpdateInProgress()).thenReturn(true);
        assertEquals(new Reply(200, "\"UPDATING\""), get("/api/v1/status/check", null));
    }

    @Test
    void versionCheckReportsTheClientFeatureVersion() throws Exception {
        assertEquals(new Reply(200, "\"2.0.0\""), get("/api/v1/version/check", null));
    }

    @Test
    void registerClientPortPostsTheServersPortWithTheGivenToken() throws Exception {
        // Clearing the queue first means the poll below can only return the registration this
        // request caused.
        registeredPorts.clear();
        assertEquals(200, get("/api/v1/registerclientport?token=dmmclient://" + GOOD_TOKEN, null).status());

        // The registration post may reach the backend after this response; poll waits up to 10 s
        // and gives null on timeout, hence assertNotNull.
        JsonObject posted = registeredPorts.poll(10, TimeUnit.SECONDS);
        assertNotNull(posted);
        assertEquals(port, posted.getInteger("portNumber"));
        assertEquals(GOOD_TOKEN, posted.getString("token"));
    }

    @Test
    void protectedRouteRefusesATokenTheBackendRejects() throws Exception {
        // A token the backend rejects and a missing header both give 401.
        assertEquals(401, get("/api/v1/rfid/tagId", "bad-token").status());
        assertEquals(401, get("/api/v1/rfid/tagId", null).status());
    }

    @Test
    void protectedRouteRunsForATokenTheBackendAccepts() throws Exception {
        // A missing terminal must map to 404 with its own error code, and the filter must have let
        // GOOD_TOKEN through to reach the controller.
        doThrow(new TerminalNotPresentException()).when(rfidService).getTagId();

        Reply reply = get("/api/v1/rfid/tagId", GOOD_TOKEN);

        assertEquals(404, reply.status());
        assertEquals("card-terminal-not-found", new JsonObject(reply.body()).getString("errorCode"));
    }

    @Test
    void cardStatusWebSocketAnswersRequestsAndPushesChanges() throws Exception {
        BlockingQueue<JsonObject> received = new LinkedBlockingQueue<>();
        WebSocket socket = client.webSocket(new WebSocketConnectOptions().setPort(port).setHost("localhost")
                        .setSsl(true).setURI(DefaultCardStatusWebSocketController.PATH))
                .toCompletionStage().toCompletableFuture().get(10, TimeUnit.SECONDS);
        // The handler is in place before any message is written, and the server only sends after a
        // request or a trigger, so no message is lost.
        socket.textMessageHandler(text -> received.add(new JsonObject(text)));

        socket.writeTextMessage("{\"type\":\"dlk-status\"}");
        // The mock's isDlkConnected returns Mockito's default false until stubbed.
        assertEquals(new JsonObject(Map.of("type", "dlk-status", "dlkConnected", false)), received.poll(10, TimeUnit.SECONDS));

        // the download-key poller pushes a change, and only a change
        when(downloadKeyService.isDlkConnected()).thenReturn(true);
        // Two runs with the same connected state should push exactly one message. A duplicate
        // would be the next message the assertion below receives, instead of the card event.
        dlkJob.execute(null);
        dlkJob.execute(null);
        assertEquals(new JsonObject(Map.of("type", "dlk-status", "dlkConnected", true)), received.poll(10, TimeUnit.SECONDS));

        // a card inserted in a terminal is pushed; the terminal type overwrites the message type
        terminalListener.terminalStateChanged(new TerminalStateChange(null,
                CardTerminals.State.CARD_REMOVAL, CardTerminals.State.CARD_INSERTION, TerminalType.CARD));
        assertEquals(new JsonObject(Map.of("type", "CARD", "cardPresent", true)), received.poll(10, TimeUnit.SECONDS));

        socket.writeTextMessage("{\"type\":\"card-status\"}");
        // Asking for card status repeats the current state, still marked with the terminal type
        // CARD.
        assertEquals(new JsonObject(Map.of("type", "CARD", "cardPresent", true)), received.poll(10, TimeUnit.SECONDS));
        socket.close();
    }

    @Test
    void fileUploadWebSocketPushesEachFilesResult() throws Exception {
        BlockingQueue<JsonObject> received = new LinkedBlockingQueue<>();
        WebSocket socket = client.webSocket(new WebSocketConnectOptions().setPort(port).setHost("localhost")
                        .setSsl(true).setURI("/api/v1/file-upload/status"))
                .toCompletionStage().toCompletableFuture().get(10, TimeUnit.SECONDS);
        socket.textMessageHandler(text -> received.add(new JsonObject(text)));

        // Success messages carry 200 and "ok"; server-side errors carry 500 with the given text as
        // message. They arrive in the order they were sent.
        fileUploadWebSocketService.sendSuccessMessage("C_20240305_2207_H_MEIER_DF000000123456.DDD");
        fileUploadWebSocketService.sendServerSideErrorMessage("M_x.DDD", "cannot-connect-to-tm");

        assertEquals(new JsonObject("{\"type\":\"file-upload-status\",\"clientSideFileId\":"
                + "\"C_20240305_2207_H_MEIER_DF000000123456.DDD\",\"response\":{\"statusCode\":200,\"result\":\"ok\"}}"),
                received.poll(10, TimeUnit.SECONDS));
        assertEquals(new JsonObject("{\"type\":\"file-upload-status\",\"clientSideFileId\":\"M_x.DDD\","
                + "\"response\":{\"statusCode\":500,\"result\":{\"message\":\"cannot-connect-to-tm\"}}}"),
                received.poll(10, TimeUnit.SECONDS));
        socket.close();
    }

    @Test
    void hddFilesFromTheDefaultPathAreListedAsNewOrAlreadyUploaded() throws Exception {
        downloadsOnDisk(true);
        // GEN2 is held by the backend and GEN1 is not, so each lands in a different list;
        // notes.txt is in neither.
        filesTheBackendHolds.add(GEN2);

        Reply reply = post("/api/v1/hdd/files?useDefaultPath=true", DRIVER_FILES);

        assertEquals(200, reply.status());
        JsonObject files = new JsonObject(reply.body());
        assertEquals(GEN1, files.getJsonArray("newFiles").getJsonObject(0).getString("id"));
        // The label is built from the card fixture's names, surname first.
        assertEquals("Meier Hans Peter", files.getJsonArray("newFiles").getJsonObject(0).getString("label"));
        assertEquals(GEN2, files.getJsonArray("uploadedFiles").getJsonObject(0).getString("id"));
        assertEquals(1, files.getJsonArray("newFiles").size());
        assertEquals(downloads.toString(), files.getString("directoryPath"));
        // With the default path allowed, files come from the settings folder and the dialog is
        // never opened.
        verify(pathDialog, never()).getSelectedFiles(any());
    }

    @Test
    void withoutTheDefaultPathAllowedTheDialogIsAskedAndCancellingGivesNoContent() throws Exception {
        // The settings file forbids the default path, so the query flag true is not enough and the
        // dialog is asked. Cancelling it (empty) gives 204.
        downloadsOnDisk(false);
        when(pathDialog.getSelectedFiles(any())).thenReturn(Optional.empty());

        assertEquals(204, post("/api/v1/hdd/files?useDefaultPath=true", DRIVER_FILES).status());
    }

    @Test
    void uploadedHddFilesReportEachResultOnTheWebSocket() throws Exception {
        downloadsOnDisk(true);
        // Files are listed before they are uploaded, as in the delete test below, and the upload
        // names them by the ids that listing returned.
        post("/api/v1/hdd/files?useDefaultPath=true", DRIVER_FILES);
        BlockingQueue<JsonObject> received = new LinkedBlockingQueue<>();
        // The socket opens before the upload request, so no result pushed after it can be missed.
        WebSocket socket = client.webSocket(new WebSocketConnectOptions().setPort(port).setHost("localhost")
                        .setSsl(true).setURI("/api/v1/file-upload/status"))
                .toCompletionStage().toCompletableFuture().get(10, TimeUnit.SECONDS);
        socket.textMessageHandler(text -> received.add(new JsonObject(text)));

        // 200 only acknowledges the request; each file's result arrives later over the websocket.
        assertEquals(200, post("/api/v1/hdd/upload", "{\"fileIds\":[\"" + GEN1 + "\",\"" + GEN2 + "\"],\"siteId\":\"7\"}").status());

        Map<String, JsonObject> results = new java.util.HashMap<>();
        // The two results can come in either order from the two-thread pool, so they are collected
        // by clientSideFileId.
        for (int i = 0; i < 2; i++) {
            JsonObject status = received.poll(20, TimeUnit.SECONDS);
            assertNotNull(status);
            results.put(status.getString("clientSideFileId"), status.getJsonObject("response"));
        }
        assertEquals(new JsonObject("{\"statusCode\":200,\"result\":\"ok\"}"), results.get(GEN1));
        // The backend's refusal status is sent on as a 500 with file-corrupted as the message.
        assertEquals(new JsonObject("{\"statusCode\":500,\"result\":{\"message\":\"file-corrupted\"}}"), results.get(GEN2));
        assertEquals("PC", uploadedFiles.get(GEN1));
        socket.close();
    }

    @Test
    void listedHddFileIsDeletedAndAMissingOneIsNotFound() throws Exception {
        downloadsOnDisk(true);
        post("/api/v1/hdd/files?useDefaultPath=true", DRIVER_FILES);

        // Delete works on an id from the listing above and removes the file from disk; the same id
        // a second time gives 404.
        assertEquals(200, post("/api/v1/hdd/delete", "{\"id\":\"" + GEN1 + "\"}").status());
        assertTrue(Files.notExists(downloads.resolve(GEN1)));
        assertEquals(404, post("/api/v1/hdd/delete", "{\"id\":\"" + GEN1 + "\"}").status());
    }

    /**
     * Raw card fixture bytes, the same files the HDD tests copy.
     */
    private static byte[] card(String name) throws Exception {
        return Files.readAllBytes(Path.of("../004_core/src/test/resources/cards/" + name));
    }

    @Test
    void driverInfoOfTheInsertedCardAndNotFoundWithoutOne() throws Exception {
        when(cardReader.readIdentificationWithActivity()).thenReturn(Optional.of(card("driver-card-gen2.ddd")));
        // The tachomat variant of the driver-info route is called with no token, the other one
        // with GOOD_TOKEN. Its body is a JSON array whose first entry is the driver.
        Reply withCard = get("/api/cardReader/tachomat/driverInfo", null);
        assertEquals(200, withCard.status());
        JsonObject driver = new JsonArray(withCard.body()).getJsonObject(0);
        assertEquals("Meier", driver.getString("lastName"));
        assertEquals("GEN_2", driver.getString("generation"));

        when(cardReader.readIdentificationWithActivity()).thenReturn(Optional.empty());
        // With no card, the answer is the JSON string "not found".
        assertEquals(new Reply(404, "\"not found\""), get("/api/cardReader/driverInfo", GOOD_TOKEN));
    }

    @Test
    void cardUploadIsNamedWithTheBackendTimeWhichIsWrittenToTheCard() throws Exception {
        // The name built from this fixture ends in DF00000012345601, and its time comes from
        // BACKEND_NOW (2024-03-05 22:07), not from the date in the path.
        when(cardReader.readCard()).thenReturn(card("driver-card-gen1.ddd"));
        uploadedFiles.clear();

        Reply reply = get("/api/cardReader/uploadFile/2024-03-01?siteId=7", GOOD_TOKEN);

        assertEquals(200, reply.status());
        assertEquals("card", uploadedFiles.get("C_20240305_2207_H_MEIER_DF00000012345601.DDD"));
        // The backend time used for the name is also written to the card as its download
        // timestamp.
        verify(cardReader).updateCardDownloadTimestamp(BACKEND_NOW);
    }

    @Test
    void tachomatTokenOnlyForTheInsertedCard() throws Exception {
        when(cardReader.readIdentification()).thenReturn(Optional.of(card("driver-card-gen1.ddd")));

        // No token is needed. The card number must match the card the reader identifies.
        Reply token = get("/api/generate/tachomatToken?cardNumber=DF00000012345601", null);
        assertEquals(200, token.status());
        // The body is a JSON string, so it is wrapped in an object to get it parsed. The decoded
        // token must be 256 bytes long.
        assertEquals(256, Base64.getDecoder().decode(new JsonObject("{\"t\":" + token.body() + "}").getString("t")).length);
        // Another card number gives 204 and an empty one gives 400.
        assertEquals(204, get("/api/generate/tachomatToken?cardNumber=DF00000099999901", null).status());
        assertEquals(400, get("/api/generate/tachomatToken?cardNumber=", null).status());
    }

    @Test
    void rfidWithoutATagIsNotFound() throws Exception {
        // doReturn is used because an earlier test may have stubbed getTagId to throw;
        // when(rfidService.getTagId()) would call it and throw.
        doReturn(Optional.empty()).when(rfidService).getTagId();
        assertEquals("rfid-tag-not-found", new JsonObject(get("/api/v1/rfid/tagId", GOOD_TOKEN).body()).getString("errorCode"));

        doReturn(Optional.of(new RfidIdentifier("04A1B2C3"))).when(rfidService).getTagId();
        assertEquals(new JsonObject("{\"id\":\"04A1B2C3\"}"), new JsonObject(get("/api/v1/rfid/tagId", GOOD_TOKEN).body()));
    }

    @Test
    void reportFetchedFromTheBackendsUrlIsPrinted() throws Exception {
        // The posted body carries no paper size; the test expects the service to add A4 to what it
        // sends to the backend.
        Reply reply = post("/api/v1/report/print/download",
                "{\"uploadPackageId\":\"p-1\",\"sanDriveId\":\"s-2\",\"transferDate\":\"2024-03-05\",\"driverName\":\"H. Meier\"}");

        assertEquals(200, reply.status());
        JsonObject request = reportRequests.poll(10, TimeUnit.SECONDS);
        assertEquals("p-1", request.getString("uploadPackageId"));
        assertEquals("A4", request.getString("paperSize"));
        // The printer must get exactly the bytes served at the URL the backend returned.
        verify(printService).printReceipt(REPORT_PDF);
    }

    @Test
    void unknownWebSocketPathIsRejected() {
        // No websocket controller is registered for this path, so the handshake fails and the
        // future completes with an error.
        var result = client.webSocket(new WebSocketConnectOptions().setPort(port).setHost("localhost")
                .setSsl(true).setURI("/api/v1/other")).toCompletionStage().toCompletableFuture();
        // CompletableFuture.get wraps that failure in ExecutionException.
        assertThrows(ExecutionException.class, () -> result.get(10, TimeUnit.SECONDS));
    }
}
