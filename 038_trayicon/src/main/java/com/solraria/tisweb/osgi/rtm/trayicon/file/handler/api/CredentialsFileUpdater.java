/*
 * Contract for writing login details to the security config file and for reading the login details
 * and the token back. CredentialsFileHandler implements it, and file access problems surface as
 * IOException.
 */
package com.solraria.tisweb.osgi.rtm.trayicon.file.handler.api;

import com.solraria.tisweb.osgi.rtm.trayicon.exception.TokenNotFoundException;
import com.solraria.tisweb.osgi.rtm.trayicon.model.LoginDetails;
import com.solraria.tisweb.osgi.rtm.trayicon.model.Token;

import java.io.IOException;

public interface CredentialsFileUpdater {

    void updateCredentialsConfigFile(LoginDetails loginDetails) throws IOException;

    LoginDetails getCredentialsFromFile() throws IOException;

    Token getTokenFromFile() throws IOException, TokenNotFoundException;

}
