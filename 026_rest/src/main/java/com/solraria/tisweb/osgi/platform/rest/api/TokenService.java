/*
 * Holds, checks, fetches and clears the token sent as the Authorization header of token-checked
 * requests.
 */
package com.solraria.tisweb.osgi.platform.rest.api;

import java.io.IOException;

public interface TokenService {

  String getToken();

  void setToken(String token);

  boolean isTokenValid();

  boolean isTokenMissing();

  void fetchAndSaveToken(String account, String username, String password);

  void resetToken() throws IOException;

}
