/*
 * Unchecked exception for timeouts of the data receiver client, created with or without a message.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.restclient;

public class DataReceiverClientTimeoutException extends RuntimeException{

    public DataReceiverClientTimeoutException() {
    }

    public DataReceiverClientTimeoutException(String message) {
        super(message);
    }
}
