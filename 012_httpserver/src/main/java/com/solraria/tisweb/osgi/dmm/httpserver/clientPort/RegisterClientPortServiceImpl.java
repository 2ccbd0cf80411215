/*
 * Registers this instance's client port with the server once both the port and a user token are
 * known. The two values can arrive in either order. Each setter stores its value and then retries
 * registration, which only logs a warning until both are present. The token is the one passed to
 * registerClientPort(String), or else it is taken from the first Karaf launch argument that begins
 * with "dmmclient". setClientPort also persists the port before trying to register.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.clientPort;

import com.solraria.tisweb.osgi.dmm.httpserver.InstanceStatusPersisterService;
import com.solraria.tisweb.osgi.dmm.httpserver.authenication.SecurityContextService;
import com.solraria.tisweb.osgi.dmm.httpserver.restclient.ClientPortSender;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.Response;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.karaf.info.ServerInfo;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

@Slf4j
@RequiredArgsConstructor
public class RegisterClientPortServiceImpl implements RegisterClientPortService {

    private static final String DMM_PROTOCOL_HANDLER_PREFIX = "dmmclient";
    private final BundleContext bundleContext;
    private final ClientPortSender clientPortSender;
    private final SecurityContextService securityContextService;
    private final InstanceStatusPersisterService instanceStatusPersisterService;

    /**
     * These two fields are remembered across calls, so a later call can finish a registration that
     * an earlier call could not.
     */
    private Optional<Integer> clientPort = Optional.empty();
    private Optional<String> token = Optional.empty();

    @Override
    public void setClientPort(int clientPort) {
        this.clientPort = Optional.of(clientPort);
        instanceStatusPersisterService.saveClientPort(clientPort);
        registerClientPort();
    }

    @Override
    public void registerClientPort(String token) {
        // Passing null keeps any token already stored and simply retries with the stored token or
        // one taken from the launch arguments.
        if (token != null) {
            this.token = Optional.of(parseToken(token));
        }
        registerClientPort();
    }

    private void registerClientPort() {
        Optional<String> userToken = findToken();
        if (clientPort.isPresent() && userToken.isPresent()) {
            // The token is placed in the current thread's security context before the sender is
            // called.
            securityContextService.saveAuthorizationToken(userToken.get());
            Response response = clientPortSender.registerClientPort(clientPort.get());
            if (response.is2xx()) {
                log.info("Osgi client port {} registered on server", clientPort.get());
            } else {
                log.warn("Osgi client port {} not registered on server. Server responded with status {} and message: {}", clientPort.get(), response.getStatusCode(), response.getResult());
            }
        } else {
            log.warn("Client port not registered. Has token: {}, has port {}", token.isPresent(), clientPort.isPresent());
        }
    }

    private Optional<String> findToken() {
        // An explicitly given token takes precedence. A token taken from the launch arguments is
        // not cached, so the arguments are read again on each attempt.
        if (token.isPresent()) {
            return token;
        }
        return getKarafArgs().orElse(Collections.emptyList()).stream()
                .filter(a -> a.startsWith(DMM_PROTOCOL_HANDLER_PREFIX))
                .map(this::parseToken)
                .findFirst();
    }

    // The token is the host part of a dmmclient URI; otherwise the raw value is used
    private String parseToken(String uriString) {
        String result = uriString;
        try {
            URI uri = new URI(uriString);
            String host = uri.getHost();
            if (host != null) {
                result = host;
            }
        } catch (URISyntaxException ignore) {
        }

        return result;
    }

    /**
     * Reads the launch arguments from Karaf's ServerInfo service. If that class is unavailable at
     * runtime, the result is empty and is treated as having no arguments.
     */
    private Optional<List<String>> getKarafArgs() {
        ServiceReference<ServerInfo> reference = null;
        try {
            reference = bundleContext.getServiceReference(ServerInfo.class);
            ServerInfo serverInfo = bundleContext.getService(reference);
            return Optional.of(Arrays.asList(serverInfo.getArgs()));
        } catch (NoClassDefFoundError e) {
            return Optional.empty();
        } finally {
            // The service is released only when a reference was actually obtained.
            if (reference != null) {
                bundleContext.ungetService(reference);
            }
        }
    }
}
