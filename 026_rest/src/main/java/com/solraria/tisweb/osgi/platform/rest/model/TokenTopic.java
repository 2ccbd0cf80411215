/*
 * Token states whose string values are used as EventAdmin topics after token-checked requests.
 */
package com.solraria.tisweb.osgi.platform.rest.model;

public enum TokenTopic {

  EXPIRED("tokenExpired"),
  MISSING("tokenMissing"),
  VALID("tokenValid");

  private String value;

  TokenTopic(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }

}
