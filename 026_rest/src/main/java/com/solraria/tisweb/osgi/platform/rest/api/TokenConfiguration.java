/*
 * Stores a token in persistent configuration; storing may fail with IOException.
 */
package com.solraria.tisweb.osgi.platform.rest.api;

import java.io.IOException;

public interface TokenConfiguration {

  void update(String token) throws IOException;

}
