/*
 * Memberless marker type, used here as the argument of AuthenticationTask.createAssociatedEvent.
 */
package com.solraria.tisweb.osgi.rtm.authentication.api;

public interface CommandType {
}
