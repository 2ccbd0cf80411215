/*
 * Subtype of AuthenticationException whose text is the given message's formatted form; the message
 * object is kept for getAuthenticationMessage.
 */
package com.solraria.tisweb.osgi.rtm.authentication.exception;

import com.solraria.tisweb.osgi.rtm.authentication.enums.AuthenticationMessage;

public class UnknownSerialIdException extends AuthenticationException {

    public UnknownSerialIdException(AuthenticationMessage authenticationMessage) {
        super(authenticationMessage.getFormattedMessage(), authenticationMessage);
    }

}
