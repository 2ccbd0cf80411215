package com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.controller;

import com.solraria.tisweb.osgi.dmm.httpserver.clientPort.RegisterClientPortService;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.endpoint.EndpointProvider;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.endpoint.definition.EndpointDefinition;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.endpoint.definition.GetEndpointDefinition;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.endpoint.definition.RequestHandler;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.OkResponse;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.Response;

import java.util.Arrays;
import java.util.List;

import lombok.RequiredArgsConstructor;

/**
 * Lets a client trigger client-port registration with a token passed as a query parameter.
 */
@RequiredArgsConstructor
public class TriggerRegisterClientPortEndpointController implements EndpointProvider {

    private static final String PATH_SUFFIX = "/v1/registerclientport";
    /**
     * Resolves to "/api/v1/registerclientport".
     */
    private static final String PATH = "/api" + PATH_SUFFIX;


    private final RegisterClientPortService clientPortService;

    @Override
    public List<EndpointDefinition> getDefinitions() {
        // Unlike the other controllers, this uses the constructor that takes two boolean flags
        // before the path, with both set to false.
        GetEndpointDefinition registerClientPort = new GetEndpointDefinition(false, false, PATH, this::registerClientPort);

        return Arrays.asList(registerClientPort);
    }

    private Response registerClientPort(RequestHandler.RequestDescriptor request) {
        String token = request.getParam("token");
        // The token may be null when the parameter is absent; it is forwarded unchecked, and the
        // reply is always OK once the service returns without throwing.
        clientPortService.registerClientPort(token);

        return new OkResponse();
    }
}
