/*
 * Checked exception whose message names the URL and the placeholder it lacks.
 */
package com.solraria.tisweb.osgi.rtm.dld.exception;

public class InvalidUrlException extends Exception {

    private static final String FORMAT = "URL %s does not contain %s pattern. Cannot substitute path parameter.";

    public InvalidUrlException(String url, String pattern) {
        super(String.format(FORMAT, url, pattern));
    }
}
