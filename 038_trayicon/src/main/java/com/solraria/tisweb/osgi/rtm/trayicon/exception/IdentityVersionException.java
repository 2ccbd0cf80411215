/*
 * Checked exception, with or without a message; DataParser throws it when no version line matches.
 */
package com.solraria.tisweb.osgi.rtm.trayicon.exception;

public class IdentityVersionException extends Exception {


    public IdentityVersionException(String message) {
        super(message);
    }

    public IdentityVersionException() {
        super();
    }

}
