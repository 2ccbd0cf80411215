/*
 * Provides one GET route that passes a token query parameter to RegisterClientPortService and then
 * answers OK.
 */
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
        // Unprotected, and blocking: the port post waits for the backend's reply, which the event
        // loop must stay free to deliver.
        GetEndpointDefinition registerClientPort = new GetEndpointDefinition(false, true, PATH, this::registerClientPort);

        return Arrays.asList(registerClientPort);
    }

    private Response registerClientPort(RequestHandler.RequestDescriptor request) {
        // No validation happens here: the token goes to the service exactly as getParam returns
        // it.
        String token = request.getParam("token");
        clientPortService.registerClientPort(token);

        // The OK is sent only after the service call returns. An exception thrown by the service
        // propagates out of the handler instead of producing this response.
        return new OkResponse();
    }
}
