/*
 * Reads and writes the thin client's security config file and reads its token file. Each path
 * joins the thin.client.path system property with a relative path looked up in TrayIconProperties
 * under securityCfgPath or tokenCfgPath. Writing turns a LoginDetails into three "key = value"
 * lines. Reading sends each line of the file through DataParser, which fills a single
 * LoginDetails, and token reading is handed wholly to DataParser. If a key or the system property
 * is absent, Paths.get receives a null segment and the call fails.
 */
package com.solraria.tisweb.osgi.rtm.trayicon.file.handler.impl;

import com.solraria.tisweb.osgi.rtm.trayicon.exception.TokenNotFoundException;
import com.solraria.tisweb.osgi.rtm.trayicon.file.handler.api.CredentialsFileUpdater;
import com.solraria.tisweb.osgi.rtm.trayicon.model.LoginDetails;
import com.solraria.tisweb.osgi.rtm.trayicon.model.Token;
import com.solraria.tisweb.osgi.rtm.trayicon.properties.TrayIconProperties;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CredentialsFileHandler implements CredentialsFileUpdater {

    private static final Logger log = LoggerFactory.getLogger(CredentialsFileHandler.class);

    /**
     * Prefixes written before each value; they equal the text DataParser's patterns expect, so
     * changing the spacing here stops the values being read back.
     */
    public static final String USERNAME = "username = ";
    public static final String PASSWORD = "password = ";
    public static final String ACCOUNT_NAME = "account = ";

    /**
     * Names of the system property and TrayIconProperties keys that locate the security and token
     * files.
     */
    private static final String THIN_CLIENT_PATH = "thin.client.path";
    private static final String SECURITY_CFG_PATH = "securityCfgPath";
    private static final String TOKEN_CFG_PATH = "tokenCfgPath";

    private final DataParser dataParser;

    public CredentialsFileHandler() {
        this.dataParser = new DataParser();
    }

    /**
     * Overwrites the security config file with the given {@link LoginDetails}.
     */
    @Override
    public void updateCredentialsConfigFile(LoginDetails loginDetails) throws IOException {
        final ArrayList<String> userCredentials = createUserData(loginDetails);
        // TRUNCATE_EXISTING without CREATE means the file must already exist, or Files.write
        // raises IOException; an existing file's old content is replaced completely.
        Files.write(Paths.get(System.getProperty(THIN_CLIENT_PATH), TrayIconProperties.getCfgProperty(SECURITY_CFG_PATH)), userCredentials, StandardOpenOption.TRUNCATE_EXISTING);
    }

    @Override
    public LoginDetails getCredentialsFromFile() throws IOException {
        return getLoginDetails();
    }

    @Override
    public Token getTokenFromFile() throws IOException, TokenNotFoundException {
        // Built the same way as the security path; DataParser raises TokenNotFoundException when
        // no line holds a token.
        return dataParser.parseTokenCfgFileLine(Paths.get(System.getProperty(THIN_CLIENT_PATH), TrayIconProperties.getCfgProperty(TOKEN_CFG_PATH)));
    }


    /**
     * Lines are always username, password, account in that order; a null field is written as the
     * text null, because StringBuilder appends null that way.
     */
    private ArrayList<String> createUserData(LoginDetails loginDetails) {
        final ArrayList<String> userLoginData = new ArrayList<>();
        userLoginData.add(createData(USERNAME, loginDetails.getUsername()));
        userLoginData.add(createData(PASSWORD, loginDetails.getPassword()));
        userLoginData.add(createData(ACCOUNT_NAME, loginDetails.getAccount()));
        return userLoginData;
    }

    private String createData(String prefix, String data) {
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(prefix);
        stringBuilder.append(data);
        return stringBuilder.toString();
    }

    private LoginDetails getLoginDetails() throws IOException {
        final LoginDetails loginDetails = new LoginDetails();
        // Files.lines raises IOException if the file is missing; try-with-resources closes the
        // stream and so releases the file.
        try (Stream<String> stringStream = Files.lines(Paths.get(System.getProperty(THIN_CLIENT_PATH), TrayIconProperties.getCfgProperty(SECURITY_CFG_PATH)), StandardCharsets.UTF_8)) {
            // Lines may be handled in any order and on several threads; each line sets at most one
            // field, so if a key appears twice the kept value does not follow file order.
            stringStream.parallel().forEach(line -> dataParser.parseSecurityCfgFileLine(line, loginDetails));
        }
        return loginDetails;
    }
}
