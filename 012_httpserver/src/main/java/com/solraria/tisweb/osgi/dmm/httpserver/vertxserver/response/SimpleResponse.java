/*
 * Immutable status-and-result pair that every concrete response here extends; Lombok supplies its
 * constructor and getters.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
public class SimpleResponse implements Response {

  @Getter private final int statusCode;
  @Getter private final Object result;
}
