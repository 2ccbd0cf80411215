package com.solraria.tisweb.osgi.platform.rest.service;

import com.solraria.tisweb.osgi.platform.rest.api.RequestService;

import java.util.Optional;
import java.util.concurrent.ExecutionException;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Response;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class DefaultRequestService implements RequestService {

  private Client client;

  @Override
  public Optional<Response> makeRequest(String targetIp, HTTPRequestBuilder builder) {
    WebTarget target = getClient().target(targetIp);
    try {
      // Blocks until the asynchronous call finishes; a null result becomes an empty Optional.
      return Optional.ofNullable(builder.buildRequest(target).get());
    } catch (InterruptedException | ExecutionException e) {
      log.warn("Address: '{}' not responding!", targetIp);
      return Optional.empty();
    }
  }

  /**
   * One client is shared by all requests of this service. It is made on first use, not when the
   * bundle starts: Jersey finds its providers through OSGi only if its own bundles run by then.
   */
  private synchronized Client getClient() {
    if (client == null) {
      client = ClientBuilder.newClient();
    }
    return client;
  }

  @Override
  public void logRequest(String method, String url) {
    log.info("Sent HTTP request {} {}.", method, url);
  }

  @Override
  public void logResponse(String method, String url, Response response) {
    int status = response.getStatus();
    // getLength returns -1 when the response carries no Content-Length.
    int contentLength = response.getLength();
    log.info("HTTP response from {} {} with status {} (content length {}).",
      method, url, status, contentLength);
  }

}
