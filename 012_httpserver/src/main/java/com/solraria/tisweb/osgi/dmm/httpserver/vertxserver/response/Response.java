/*
 * The outcome of a handler: a status code plus a result object, with two status checks.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response;

import com.fasterxml.jackson.annotation.JsonIgnore;

public interface Response {
  int getStatusCode();

  Object getResult();

  @JsonIgnore
  default boolean is2xx() {
    return getStatusCode() >= 200 && getStatusCode() <= 299;
  }

  @JsonIgnore
  default boolean isFileExist(Response r) {
    return (getStatusCode() == 409) && r.getResult().toString().equalsIgnoreCase("File was already processed");
  }
}
