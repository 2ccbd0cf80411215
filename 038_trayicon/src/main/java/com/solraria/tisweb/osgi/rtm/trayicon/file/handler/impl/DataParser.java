/*
 * Turns config file text and service status text into values using regular expressions. Security
 * lines must match a key prefix in full, and every double quote is removed from the value. Token
 * and version come from the first matching line of a file, and failing to find one raises a
 * checked exception. Status lines yield their state word. Only static compiled patterns are kept
 * between calls.
 */
package com.solraria.tisweb.osgi.rtm.trayicon.file.handler.impl;

import com.solraria.tisweb.osgi.rtm.trayicon.exception.IdentityVersionException;
import com.solraria.tisweb.osgi.rtm.trayicon.exception.TokenNotFoundException;
import com.solraria.tisweb.osgi.rtm.trayicon.file.handler.api.FileParser;
import com.solraria.tisweb.osgi.rtm.trayicon.model.LoginDetails;
import com.solraria.tisweb.osgi.rtm.trayicon.model.Token;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataParser implements FileParser {

    private static final Logger log = LoggerFactory.getLogger(DataParser.class);

    /**
     * These three are used with matches(), so the line must start with the exact key and one space
     * on each side of "="; e.g. username = "bob" gives bob after the quotes are removed.
     */
    private static final Pattern USERNAME_PATTERN = Pattern.compile("username = (.*)");
    private static final Pattern PASSWORD_PATTERN = Pattern.compile("password = (.*)");
    private static final Pattern ACCOUNT_NAME_PATTERN = Pattern.compile("account = (.*)");
    /**
     * Used with find(), so the key may sit anywhere in a line; e.g. "  token = abc" gives abc,
     * because (.*) takes everything up to the line end.
     */
    private static final Pattern TOKEN_PATTERN = Pattern.compile("token = (.*)");
    private static final Pattern VERSION_PATTERN = Pattern.compile("version = (.*)");
    /**
     * Needs a space before STATE and captures a state word later on the line; e.g. "  STATE : 4
     * RUNNING" gives RUNNING.
     */
    private static final Pattern SERVICE_RUNNING_PATTERN = Pattern.compile(".* STATE .* (RUNNING|STOP_PENDING|STOPPED|START_PENDING)");


    @Override
    public void parseSecurityCfgFileLine(String line, LoginDetails loginDetails) {
        final Matcher usernameMatcher = USERNAME_PATTERN.matcher(line);
        final Matcher passwordMatcher = PASSWORD_PATTERN.matcher(line);
        final Matcher accountNameMatcher = ACCOUNT_NAME_PATTERN.matcher(line);
        // Checked in the order username, password, account; a line that matches none of them, such
        // as a blank line, leaves loginDetails unchanged.
        if (usernameMatcher.matches()) {
            loginDetails.setUsername(usernameMatcher.group(1).replace("\"", ""));
        } else if (passwordMatcher.matches()) {
            loginDetails.setPassword(passwordMatcher.group(1).replace("\"", ""));
        } else if (accountNameMatcher.matches()) {
            loginDetails.setAccount(accountNameMatcher.group(1).replace("\"", ""));
        }
    }

    @Override
    public Token parseTokenCfgFileLine(Path path) throws IOException, TokenNotFoundException {
        // Read sequentially and closed by try-with-resources; findFirst keeps file order, so the
        // first token line wins.
        try (Stream<String> stringStream = Files.lines(path)) {
            final Matcher tokenMatcher = stringStream
                    .map(TOKEN_PATTERN::matcher)
                    .filter(Matcher::find)
                    .findFirst()
                    .orElseThrow(TokenNotFoundException::new);
            return new Token(tokenMatcher.group(1));
        }
    }

    @Override
    public String parseIdentityConfigFile(Path path) throws IOException, IdentityVersionException {
        try (Stream<String> stringStream = Files.lines(path)) {
            // Even with parallel, findFirst on this ordered stream returns the earliest version
            // line in the file.
            final Matcher foundVersionLine = stringStream.parallel()
                    .map(VERSION_PATTERN::matcher)
                    .filter(Matcher::find)
                    .findFirst()
                    .orElseThrow(IdentityVersionException::new);
            return foundVersionLine.group(1);
        }
    }

    @Override
    public List<String> parseServiceStatus(List<String> services) {
        final List<String> servicesStatus = new ArrayList<>();
        // Lines without a state word are dropped, so the result can be shorter than the input, or
        // empty, and it keeps input order.
        services.stream()
                .map(SERVICE_RUNNING_PATTERN::matcher)
                .filter(Matcher::find)
                .forEach(matcher -> servicesStatus.add(matcher.group(1)));
        return servicesStatus;
    }


}
