/*
 * Exposes one GET endpoint that returns the version string from the version service, wrapped in an
 * OK response. The path is assembled from a prefix and a suffix constant, giving
 * "/api/v1/version/check". getDefinitions returns an immutable one-element list that holds the
 * definition.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.controller;

import com.solraria.tisweb.osgi.dmm.httpserver.version.VersionService;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.endpoint.EndpointProvider;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.endpoint.definition.EndpointDefinition;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.endpoint.definition.GetEndpointDefinition;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.endpoint.definition.RequestHandler;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.OkResponse;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.Response;

import java.util.Collections;
import java.util.List;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class ClientVersionEndpointController implements EndpointProvider {

    private static final String PATH_SUFFIX = "/v1/version/check";
    /**
     * Because the path is built from the suffix constant, changing the suffix also changes the
     * route that gets registered.
     */
    private static final String PATH = "/api" + ClientVersionEndpointController.PATH_SUFFIX;

    private final VersionService versionService;

    @Override
    public List<EndpointDefinition> getDefinitions() {

        GetEndpointDefinition getVersion =
                new GetEndpointDefinition(false, false, PATH, this::getVersion);

        return Collections.singletonList(getVersion);
    }

    /**
     * The request descriptor is unused; each call returns the current version whatever the
     * parameters or body.
     */
    private Response getVersion(RequestHandler.RequestDescriptor request) {
        String version = versionService.getVersion();
        return new OkResponse(version);
    }

}
