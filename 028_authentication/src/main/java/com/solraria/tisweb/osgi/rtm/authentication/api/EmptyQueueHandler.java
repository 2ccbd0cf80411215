/*
 * Lambda-compatible callback with no arguments or result; it can report failure through a checked
 * CommandNotAvailableException.
 */
package com.solraria.tisweb.osgi.rtm.authentication.api;

import com.solraria.tisweb.osgi.rtm.authentication.exception.CommandNotAvailableException;

@FunctionalInterface
public interface EmptyQueueHandler {
    void handleEmptyQueue() throws CommandNotAvailableException;
}
