/*
 * Contract for pulling values out of config text: a security line goes into a LoginDetails, the
 * token and version come from whole files, and state words come from service status lines.
 * DataParser is the implementation shown.
 */
package com.solraria.tisweb.osgi.rtm.trayicon.file.handler.api;

import com.solraria.tisweb.osgi.rtm.trayicon.exception.IdentityVersionException;
import com.solraria.tisweb.osgi.rtm.trayicon.exception.TokenNotFoundException;
import com.solraria.tisweb.osgi.rtm.trayicon.model.LoginDetails;
import com.solraria.tisweb.osgi.rtm.trayicon.model.Token;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

public interface FileParser {

    /**
     * Fills the given LoginDetails rather than returning one, so callers pass every line of a file
     * into one shared object.
     */
    void parseSecurityCfgFileLine(String line, LoginDetails loginDetails);

    Token parseTokenCfgFileLine(Path path) throws IOException, TokenNotFoundException;

    String parseIdentityConfigFile(Path path) throws IOException, IdentityVersionException;

    List<String> parseServiceStatus(List<String> services);

}
