/*
 * Holds username, password and account in memory, exposes the local host name, and writes the
 * credentials out through persist.
 */
package com.solraria.tisweb.osgi.rtm.security.api;

import java.io.IOException;

public interface SecurityService {

  String getAccount();

  void setAccount(String account);

  String getUsername();

  void setUsername(String username);

  void persist() throws IOException;

  String getHostName();

  String getPassword();

  void setPassword(String password);
}
