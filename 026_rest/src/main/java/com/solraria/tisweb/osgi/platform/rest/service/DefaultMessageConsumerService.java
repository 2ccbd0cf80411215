/*
 * Sends HTTP requests and logs them, handing the actual call to a RequestService and the token to
 * a TokenService. Each public method wraps its verb in a lambda that builds the request from a
 * WebTarget, then passes it to one of two private pipelines. The token-checked pipeline skips the
 * call when no token is present, and after a reply posts a token event through EventAdmin on 401
 * or 200. The unchecked pipeline, used for basic-auth and unauthenticated calls, runs the same
 * send, log request, log response steps without the check or the events.
 */
package com.solraria.tisweb.osgi.platform.rest.service;

import com.solraria.tisweb.osgi.platform.rest.api.AdminToolConfigService;
import com.solraria.tisweb.osgi.platform.rest.api.RequestService;
import com.solraria.tisweb.osgi.platform.rest.api.TokenService;
import com.solraria.tisweb.osgi.platform.rest.model.TokenTopic;

import java.io.IOException;
import java.util.Base64;
import java.util.Collections;
import java.util.Optional;

import javax.ws.rs.client.Entity;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;

@Slf4j
@AllArgsConstructor
public class DefaultMessageConsumerService implements MessageConsumerService {

  private static final String METHOD_GET = "GET";
  private static final String METHOD_POST = "POST";
  private static final String METHOD_PUT = "PUT";
  private static final String METHOD_DELETE = "DELETE";
  /**
   * The placeholders take the method name and then the target.
   */
  private static final String REQUEST_SKIPPED_NO_TOKEN = "No token present. Skipping request {} {}.";
  private static final String BASIC_HEADER = "Basic ";

  /**
   * Lombok's constructor takes these four in this declaration order, so reordering the fields
   * changes the constructor signature.
   */
  private final AdminToolConfigService adminToolConfigService;
  private final EventAdmin eventAdmin;
  private final TokenService tokenService;
  private final RequestService requestService;

  @Override
  public Optional<Response> makeJsonGetRequest(String targetIp) {
    return makeGetRequest(targetIp, MediaType.APPLICATION_JSON_TYPE);
  }

  @Override
  public Optional<Response> makeGetRequest(String targetIp, MediaType responseType) {
    // The token is read when the builder runs inside the request service, after the missing-token
    // check, not when this lambda is created.
    return makeRequestWithRequestHandle(METHOD_GET, targetIp,
      webTarget -> webTarget.request(responseType).header(HttpHeaders.AUTHORIZATION, getToken())
        .async().get(),
        () -> requestService.logRequest(METHOD_GET, targetIp));
  }

  @Override
  public <T> Optional<Response> makeJsonPostRequest(String targetIp, T content) {
    return makePostRequest(targetIp, content,
      MediaType.APPLICATION_JSON_TYPE, MediaType.APPLICATION_JSON_TYPE);
  }

  @Override
  public <T> Optional<Response> makePostRequestWithBasicAuth(String targetIp, T content,
      MediaType responseType, MediaType contentType, String username, String password) {
		// The header is built before anything is sent; for user "a" and password "b" it becomes
		// "Basic YTpi".
		String basicAuthorization = encodeBasicAuthHeader(username, password);
    // Skips the token check and the token events, so a 401 here posts no expiry event.
    return makeRequestWithRequestHandleNoTokenCheck(METHOD_POST, targetIp,
      webTarget -> webTarget.request(responseType)
        .header(HttpHeaders.AUTHORIZATION, basicAuthorization)
        .async().post(Entity.entity(content, contentType)),
      () -> logRequestWithPayload(METHOD_POST, targetIp, content.toString()));
  }

  /**
   * The parameter order is contentType then responseType, the reverse of the basic-auth and
   * unauthenticated POST variants.
   */
  @Override
  public <T> Optional<Response> makePostRequest(String targetIp, T content,
      MediaType contentType, MediaType responseType) {
    return makeRequestWithRequestHandle(METHOD_POST, targetIp,
      webTarget -> webTarget.request(responseType).header(HttpHeaders.AUTHORIZATION, getToken())
        .async().post(Entity.entity(content, contentType)),
      () -> logRequestWithPayload(METHOD_POST, targetIp, content.toString()));
  }

  @Override
  public <T> Optional<Response> makeJsonPutRequest(String targetIp, T content) {
    return makePutRequest(targetIp, content,
      MediaType.APPLICATION_JSON_TYPE, MediaType.APPLICATION_JSON_TYPE);
  }

  @Override
  public <T> Optional<Response> makeJsonPutRequestWithBasicAuthorization(String targetIp,
      T content, String username, String password) {
		String basicAuthorization = encodeBasicAuthHeader(username, password);
    return makeRequestWithRequestHandleNoTokenCheck(METHOD_PUT, targetIp,
      webTarget -> webTarget.request(MediaType.APPLICATION_JSON_TYPE)
        .header(HttpHeaders.AUTHORIZATION, basicAuthorization)
        .async().put(Entity.entity(content, MediaType.APPLICATION_JSON_TYPE)),
      () -> logRequestWithPayload(METHOD_PUT, targetIp, content.toString()));
  }

  @Override
  public <T> Optional<Response> makePutRequest(String targetIp, T content,
      MediaType contentType, MediaType responseType) {
    return makeRequestWithRequestHandle(METHOD_PUT, targetIp,
      webTarget -> webTarget.request(responseType).header(HttpHeaders.AUTHORIZATION, getToken())
        .async().put(Entity.entity(content, contentType)),
      () -> logRequestWithPayload(METHOD_PUT, targetIp, content.toString()));
  }

  @Override
  public Optional<Response> makeJsonDeleteRequest(String targetIp) {
    return makeDeleteRequest(targetIp, MediaType.APPLICATION_JSON_TYPE);
  }

  @Override
  public Optional<Response> makeDeleteRequest(String targetIp, MediaType responseType) {
    return makeRequestWithRequestHandle(METHOD_DELETE, targetIp,
      webTarget -> webTarget.request(responseType).header(HttpHeaders.AUTHORIZATION, getToken())
        .async().delete(),
      () -> requestService.logRequest(METHOD_DELETE, targetIp));
  }

  /**
   * Delegates to the token service; the token-checked builders read the same value for each
   * request.
   */
  @Override
  @Deprecated
  public String getToken() {
    return tokenService.getToken();
  }

  @Override
  @Deprecated
  public void resetToken() throws IOException {
    tokenService.resetToken();
  }

  @Override
  @Deprecated
  public boolean isTokenValid() {
    return tokenService.isTokenValid();
  }

  @Override
  public <T> Optional<Response> makePostRequestWithoutAuthorization(String targetIp,
      T content, MediaType responseType, MediaType contentType) {
    // Sends no Authorization header and, like the basic-auth calls, neither checks the token nor
    // posts token events.
    return makeRequestWithRequestHandleNoTokenCheck(METHOD_POST, targetIp,
      webTarget -> webTarget.request(responseType)
        .async().post(Entity.entity(content, contentType)),
      () -> logRequestWithPayload(METHOD_POST, targetIp, content.toString()));
  }

  private Optional<Response> makeRequestWithRequestHandleNoTokenCheck(String methodName,
      String targetIp, HTTPRequestBuilder builder, Runnable logRequestRunnable) {
    // The request is logged only after makeRequest returns, that is after the reply arrives or the
    // call fails; a failed call still logs the request but no response.
    Optional<Response> response = makeRequest(targetIp, builder);
    logRequestRunnable.run();
    response.ifPresent(r -> requestService.logResponse(methodName, targetIp, r));
    return response;
  }

  @Override
  @Deprecated
  public void fetchAndSaveToken(String account, String username, String password) {
    tokenService.fetchAndSaveToken(account, username, password);
  }

  /**
   * Joins the two with a colon and Base64-encodes the bytes in the platform's default charset.
   */
  private String encodeBasicAuthHeader(String username, String password) {
    String credentials = username + ":" + password;
    return BASIC_HEADER + Base64.getEncoder().encodeToString(credentials.getBytes());
  }

  private Optional<Response> makeRequestWithRequestHandle(String methodName, String targetIp,
      HTTPRequestBuilder builder, Runnable logRequestRunnable) {
    // A missing token returns empty without sending or logging anything beyond this debug line,
    // and posts no event.
    if (tokenService.isTokenMissing()) {
      log.debug(REQUEST_SKIPPED_NO_TOKEN, methodName, targetIp);
      return Optional.empty();
    }
    Optional<Response> response = makeRequest(targetIp, builder);
    logRequestRunnable.run();
    response.ifPresent(r -> requestService.logResponse(methodName, targetIp, r));
    // Events are posted only after both log steps, and only when a response is present.
    handle(response);
    return response;
  }

  private Optional<Response> makeRequest(String targetIp, HTTPRequestBuilder builder) {
    return requestService.makeRequest(targetIp, builder);
  }

  /**
   * Maps the status to a token topic: 401 posts tokenExpired, 200 posts tokenValid, and any other
   * status such as 201 or 204 posts nothing. postEvent delivers asynchronously, so listeners may
   * run after this method returns.
   */
  private void handle(Optional<Response> response) {
    if (!response.isPresent()) {
      return;
    }
    int status = response.get().getStatus();
    if (status == Response.Status.UNAUTHORIZED.getStatusCode()) {
      eventAdmin.postEvent(new Event(TokenTopic.EXPIRED.getValue(), Collections.emptyMap()));
    }
    if (status == Response.Status.OK.getStatusCode()) {
      eventAdmin.postEvent(new Event(TokenTopic.VALID.getValue(), Collections.emptyMap()));
    }
  }

  private void logRequestWithPayload(String method, String url, Object payload) {
    // Payloads longer than 1024 characters are cut to their first 1024 so the log line stays
    // bounded.
    String truncatedPayload = StringUtils.truncate(payload.toString(), 1024);
    String serviceName = adminToolConfigService.getLogPayloadExclusionServiceName();
    // When a non-empty exclusion name appears in the URL the payload is left out; with the name
    // "auth" and a target ending in /auth/login only method and URL are logged. A null or empty
    // name never excludes anything.
    if (!StringUtils.isEmpty(serviceName) && StringUtils.contains(url, serviceName)){
      requestService.logRequest(method, url);
    } else {
      log.info("Sent HTTP request {} {} with payload {}.", method, url, truncatedPayload);
    }
  }
}
