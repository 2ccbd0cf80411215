/*
 * Catalog of coded messages: each constant holds a code string and a MessageFormat pattern whose
 * {n} placeholders are filled by position. Callers either format on the spot with getMessage, or
 * call withParams to store the formatted text for the current thread and read it back with
 * getMessageWithCode or getFormattedMessage, so withParams must run first on that same thread.
 * Codes run from 1000 to 1023 in declaration order.
 */
package com.solraria.tisweb.osgi.rtm.authentication.enums;

import java.text.MessageFormat;

public enum AuthenticationMessage {
    /**
     * Patterns take from zero placeholders (this one) to three (UNEXPECTED_SERIAL_ID,
     * SERVICE_ERROR); pass arguments in {0}, {1}, {2} order, since extra arguments are ignored and
     * missing ones stay in the text as a literal {n}.
     */
    SUCCESSFUL_AUTHENTICATION("1000", "Authentication has finished successfully."),
    AUTHENTICATION_CANNOT_START("1001", "Authentication cannot be started, Http status code: {0}."),
    AUTHENTICATION_FAILED("1002", "Authentication failed. Card number: {0}. Cause: {1}"),
    CMRG_RESPONSE_NOT_AVAILABLE_DUE_TO_CONNECTION("1003", "Did not receive CMRG response since internet connection is not available or RTM-Authentication Service is offline. Card number: {0}."),
    CMRR_NOT_AVAILABLE_DUE_TO_CONNECTION("1004", "Did not receive CMRR response. The Internet connection is not available, RTM-Authentication Service is offline or the application is not authenticated. Card number: {0}."),
    CCAD_RESPONSE_NOT_AVAILABLE_DUE_TO_CONNECTION("1005", "Did not receive CCAD response. The Internet connection is not available, RTM-Authentication Service is offline or the application is not authenticated. Card number: {0}."),
    DTAD_NOT_AVAILABLE_DUE_TO_CONNECTION("1006", "Did not receive DTAD response. The Internet connection is not available, RTM-Authentication Service is offline or the application is not authenticated. Card number: {0}."),
    RDAG_NOT_AVAILABLE_DUE_TO_CONNECTION("1007", "Did not receive RDAG response. The Internet connection is not available, RTM-Authentication Service is offline or the application is not authenticated. Card number: {0}."),
    CMRR_NOT_AVAILABLE("1008", "CMRR command is not available yet. Http status: {0}. Card number: {1}."),
    DTAD_NOT_AVAILABLE("1009", "DTAD command is not available yet. Http status: {0}. Card number: {1}."),
    RDAG_NOT_AVAILABLE("1010", "RDAG message was not consumed properly. Http status : {0}. Card number {1}."),
    /**
     * Arguments go in the order expected id, actual id, card number.
     */
    UNEXPECTED_SERIAL_ID("1011", "Received serial id is not known. Expected: {0}, actual: {1}. Card number: {2}"),
    AUTHENTICATION_FAILED_WITH_ERROR_CODE("1012", "Authentication has failed with error code {0}."),
    DTAD_WITH_AUTHENTICATION_FAILED("1013", "DTAD with authentication failed. Card number: {0}."),
    ERROR_BY_PARSING_DTAD("1014", "Error by parsing DTAD. Card number: {0}."),
    NO_TERMINAL("1015", "Card Terminal not found"),
    CARD_TERMINAL_PROBLEM("1016", "Problem reading data from card with number {0}."),
    UNKNOWN("1017", "Unknown problem occurred"),
    PARALLEL_EXECUTION_ATTEMPT("1018", "Parallel task execution problem"),
    /**
     * Arguments go in the order http status, error code, card number.
     */
    SERVICE_ERROR("1019", "Service returned http status: {0} with error code: {1}. Card number: {2}"),
    INCORRECT_STATUS_UPDATE_AUTH_START("1020", "Incorrect reminder status update on authentication start"),
    INCORRECT_STATUS_UPDATE_AUTH_STOP("1021", "Incorrect reminder status update on authentication stop"),
    CARD_NOT_FOUND("1022", "Card with number: {0} is not active on this authentication-client instance"),
    CARD_REMOVED("1023", "Card with number: {0} removed during authentication");


    /**
     * Code string that getMessageWithCode prints before the text.
     */
    private final String messageCode;
    private final String message;
    /**
     * Starts as the raw pattern, so getMessageWithCode prints unfilled placeholders such as {0}
     * until withParams has been called on the same thread.
     */
    private final ThreadLocal<String> formattedMessage;

    AuthenticationMessage(final String messageCode, final String message) {
        this.messageCode = messageCode;
        this.message = message;
        // Seeding with the raw pattern means get() never returns null, even on a thread that never
        // called withParams.
        this.formattedMessage = ThreadLocal.withInitial(() -> message);
    }

    /**
     * The enum constant is a single shared instance, so the formatted text is kept per thread: a
     * task reads the text it formatted itself, and the text stays until its next call.
     */
    public AuthenticationMessage withParams(Object... params) {
        // Returns the shared constant itself, so X.withParams(a).getMessageWithCode() reads back
        // the text just stored.
        this.formattedMessage.set(getMessage(params));
        return this;
    }

    public String getMessage(final Object... args) {
        // MessageFormat formats Number arguments with the default locale, so an Integer 1234
        // prints as "1,234" in an English locale; pass a String to keep digits bare. An apostrophe
        // in a pattern starts a quoted section, so a literal quote must be doubled.
        return MessageFormat.format(this.message, args);
    }

    /**
     * Uses formattedMessage, not message, so it shows whatever this thread's last withParams call on
     * this constant produced, e.g. "Authentication Message code:  1012, Authentication has failed with
     * error code 5."
     */
    public String getMessageWithCode() {
        return String.format("Authentication Message code:  %s, %s", this.messageCode, this.formattedMessage.get());
    }

    public String getMessageCode() {
        return messageCode;
    }

    public String getFormattedMessage() {
        return formattedMessage.get();
    }
}
