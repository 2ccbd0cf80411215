/*
 * Exposes one GET endpoint that returns an encrypted token for a card number. getDefinitions
 * builds the route and binds it to generateTachomatToken. That method validates the cardNumber
 * parameter and then delegates to TachomatService, turning every outcome into a Response rather
 * than letting an exception escape.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.security.controller;

import com.solraria.tisweb.osgi.dmm.httpserver.security.TachomatService;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.endpoint.EndpointProvider;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.endpoint.definition.EndpointDefinition;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.endpoint.definition.GetEndpointDefinition;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.endpoint.definition.RequestHandler;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.BadRequestResponse;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.NoContentResponse;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.OkResponse;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.Response;

import java.util.Arrays;
import java.util.List;

import lombok.AllArgsConstructor;

import org.apache.commons.lang3.StringUtils;

@AllArgsConstructor
public class TachomatSecurityController implements EndpointProvider {

  private static final String TACHOMAT_TOKEN_GENERATE_URI = "/api/generate/tachomatToken";

  private final TachomatService tachomatService;

  @Override
  public List<EndpointDefinition> getDefinitions() {
    // The two leading flags are isProtected and isBlocking, both false here, so this route is
    // neither protected nor marked blocking.
    GetEndpointDefinition generateTachomatToken =
        new GetEndpointDefinition(
            false, false, TACHOMAT_TOKEN_GENERATE_URI, this::generateTachomatToken);

    return Arrays.asList(generateTachomatToken);
  }

  /**
   * A null, empty or whitespace-only cardNumber yields 400 before the service is called. A
   * successful call yields 200 with the token. Any exception from the service becomes a 204
   * response whose result is the exception message.
   */
  private Response generateTachomatToken(RequestHandler.RequestDescriptor request) {
    String cardNumber = request.getParam("cardNumber");
    if (StringUtils.isBlank(cardNumber)) {
      return new BadRequestResponse("cardNumber is required");
    }

    try {
      String encryptedToken = tachomatService.getEncryptedToken(cardNumber);
      return new OkResponse(encryptedToken);
    } catch (Exception ex) {
      return new NoContentResponse(ex.getMessage());
    }
  }
}
