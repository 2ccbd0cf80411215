/*
 * Turns an error REST response into a thrown AuthenticationException. The body's error code picks
 * a fixed message for three known codes. Any other code gets a generic service-error message
 * carrying the HTTP status, error code and card number. Both public overloads read the body and
 * delegate to one private method that always throws, so neither ever returns normally. The second
 * overload first passes an empty-queue code to a caller-supplied handler.
 */
package com.solraria.tisweb.osgi.rtm.authentication.service;

import static com.solraria.tisweb.osgi.rtm.authentication.enums.AuthenticationMessage.INCORRECT_STATUS_UPDATE_AUTH_START;
import static com.solraria.tisweb.osgi.rtm.authentication.enums.AuthenticationMessage.INCORRECT_STATUS_UPDATE_AUTH_STOP;
import static com.solraria.tisweb.osgi.rtm.authentication.enums.AuthenticationMessage.PARALLEL_EXECUTION_ATTEMPT;
import static com.solraria.tisweb.osgi.rtm.authentication.enums.AuthenticationMessage.SERVICE_ERROR;
import static com.solraria.tisweb.osgi.rtm.authentication.enums.AuthenticationServiceErrorCode.EMPTY_QUEUE;
import static com.solraria.tisweb.osgi.rtm.authentication.enums.AuthenticationServiceErrorCode.PARALLEL_ATTEMPT_TO_UPDATE_REMINDER_STATUS;
import static com.solraria.tisweb.osgi.rtm.authentication.enums.AuthenticationServiceErrorCode.WRONG_REMINDER_STATUS_TO_START_AUTHENTICATION;
import static com.solraria.tisweb.osgi.rtm.authentication.enums.AuthenticationServiceErrorCode.WRONG_REMINDER_STATUS_TO_STOP_AUTHENTICATION;

import com.solraria.tisweb.osgi.platform.rest.model.RestApiError;
import com.solraria.tisweb.osgi.rtm.authentication.api.EmptyQueueHandler;
import com.solraria.tisweb.osgi.rtm.authentication.enums.AuthenticationMessage;
import com.solraria.tisweb.osgi.rtm.authentication.exception.AuthenticationException;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.core.Response;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class AuthenticationErrorResponseService {
    /**
     * Filled once in the constructor and only read afterwards.
     */
    private final Map<Integer, AuthenticationMessage> errorCodesWithMessages = new HashMap<>();

    public AuthenticationErrorResponseService() {
        errorCodesWithMessages.put(PARALLEL_ATTEMPT_TO_UPDATE_REMINDER_STATUS.getValue(), PARALLEL_EXECUTION_ATTEMPT);
        errorCodesWithMessages.put(WRONG_REMINDER_STATUS_TO_START_AUTHENTICATION.getValue(), INCORRECT_STATUS_UPDATE_AUTH_START);
        errorCodesWithMessages.put(WRONG_REMINDER_STATUS_TO_STOP_AUTHENTICATION.getValue(), INCORRECT_STATUS_UPDATE_AUTH_STOP);
    }

    public void handleErrorResponse(final Response response, final String companyCardNumber)
            throws AuthenticationException {
        // The error code comes from the response body; the status comes from the response itself.
        final RestApiError error = response.readEntity(RestApiError.class);
        final int errorCode = error.getErrorCode();
        final int httpStatus = response.getStatus();
        handleErrorResponse(errorCode, httpStatus, companyCardNumber);
    }

    public void handleErrorResponse(final Response response, final EmptyQueueHandler emptyQueueHandler,
                                    final String companyCardNumber) throws AuthenticationException {
        final RestApiError error = response.readEntity(RestApiError.class);
        final int errorCode = error.getErrorCode();
        final int httpStatus = response.getStatus();

        // The handler runs before the mapping. If it returns normally, the empty-queue code is not
        // in the map and falls through to the generic service-error message.
        if (errorCode == EMPTY_QUEUE.getValue()) {
            emptyQueueHandler.handleEmptyQueue();
        }

        handleErrorResponse(errorCode, httpStatus, companyCardNumber);
    }

    private void handleErrorResponse(final int errorCode, final int httpStatus, final String companyCardNumber)
            throws AuthenticationException {
        // The default is built on every call, even for a mapped code, because getOrDefault takes
        // an evaluated argument. For example, an unmapped code with status 500 yields
        // SERVICE_ERROR filled with 500, that code and the card number.
        final AuthenticationMessage message = errorCodesWithMessages.getOrDefault(errorCode,
                SERVICE_ERROR.withParams(httpStatus, errorCode, companyCardNumber));
        throw new AuthenticationException(message);
    }
}
