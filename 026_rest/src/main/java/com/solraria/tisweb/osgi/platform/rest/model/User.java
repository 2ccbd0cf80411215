package com.solraria.tisweb.osgi.platform.rest.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Login credentials posted as JSON to the login URL.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class User {

  /**
   * These field names become the JSON keys account, username and password in the login body.
   */
  private String account;
  private String username;
  private String password;

}
