/*
 * Checked exception that carries only a message, with no cause.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.websocket.Excepion;

public class GenerateTokenException extends Exception {
    public GenerateTokenException(String message) {
        super(message);
    }
}
