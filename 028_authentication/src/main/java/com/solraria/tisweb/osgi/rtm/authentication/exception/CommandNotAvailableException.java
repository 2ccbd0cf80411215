/*
 * Subtype of AuthenticationException whose text always comes from the given message's formatted
 * form, so callers can catch this case separately.
 */
package com.solraria.tisweb.osgi.rtm.authentication.exception;

import com.solraria.tisweb.osgi.rtm.authentication.enums.AuthenticationMessage;

public class CommandNotAvailableException extends AuthenticationException {

    public CommandNotAvailableException(AuthenticationMessage authenticationMessage) {
        super(authenticationMessage);
    }

}
