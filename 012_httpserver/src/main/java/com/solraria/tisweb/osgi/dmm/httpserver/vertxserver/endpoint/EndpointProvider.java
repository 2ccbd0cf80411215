/*
 * Contract for controllers: each supplies its list of route definitions pairing URIs with
 * handlers.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.endpoint;

import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.endpoint.definition.EndpointDefinition;

import java.util.List;

public interface EndpointProvider {
    List<EndpointDefinition> getDefinitions();
}
