/*
 * Serves the current RFID tag id on a single GET route, delegating entirely to RfidReader.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.controller;

import com.solraria.tisweb.osgi.dmm.httpserver.rfid.RfidReader;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.endpoint.EndpointProvider;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.endpoint.definition.EndpointDefinition;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.endpoint.definition.GetEndpointDefinition;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.endpoint.definition.RequestHandler;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.Response;

import java.util.Arrays;
import java.util.List;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class RfidReaderTagIdEndpointController implements EndpointProvider {

    private static final String PATH = "/api/v1/rfid/tagId";

    private final RfidReader rfidReader;

    @Override
    public List<EndpointDefinition> getDefinitions() {
        GetEndpointDefinition getTags = new GetEndpointDefinition(PATH, true, this::getTag);

        // A one-element list, kept so this controller fits the list-returning EndpointProvider
        // contract shared with multi-route controllers.
        return Arrays.asList(getTags);
    }

    /**
     * The request is ignored: no parameters or body are read, and the reader's Response is
     * returned unchanged.
     */
    private Response getTag(RequestHandler.RequestDescriptor request) {
        return rfidReader.getRfidTagId();
    }
}
