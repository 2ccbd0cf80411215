/*
 * Exposes a single GET endpoint that reports the client status. getDefinitions registers the path
 * with this::getStatus as its handler. Each call asks the status service for its current status
 * and wraps it in an OK response, without looking at the request.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.controller;

import com.solraria.tisweb.osgi.dmm.httpserver.status.ClientStatusService;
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
public class ClientStatusEndpointController implements EndpointProvider {


    private static final String PATH = "/api/v1/status/check";

    private final ClientStatusService clientStatus;


    @Override
    public List<EndpointDefinition> getDefinitions() {

        // The two boolean flags are positional, and their meaning is defined by
        // GetEndpointDefinition; the version endpoint passes the same pair.
        GetEndpointDefinition getStatus =
                new GetEndpointDefinition(false, false, PATH, this::getStatus);

        // Arrays.asList returns a fixed-size list, so callers cannot add definitions to it.
        return Arrays.asList(getStatus);
    }

    private Response getStatus(RequestHandler.RequestDescriptor request) {
        ClientStatusService.Status status = clientStatus.getStatus();
        return new OkResponse(status);
    }

}
