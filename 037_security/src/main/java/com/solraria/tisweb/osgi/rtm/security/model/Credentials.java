package com.solraria.tisweb.osgi.rtm.security.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;

/** Account, username and password as one value, compared by value in DefaultSecurityService. */
@Value
@Builder
@AllArgsConstructor
public class Credentials {

  String username;
  String password;
  String account;
}
