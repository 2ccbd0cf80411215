/*
 * Single-method callback turning a JAX-RS WebTarget into an asynchronous Future Response.
 */
package com.solraria.tisweb.osgi.platform.rest.service;

import java.util.concurrent.Future;

import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Response;

public interface HTTPRequestBuilder {

    Future<Response> buildRequest(WebTarget webTarget);
}
