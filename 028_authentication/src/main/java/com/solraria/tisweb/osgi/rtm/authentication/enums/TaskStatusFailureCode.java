/*
 * Task failure reasons, each with a short code from getErrorCode; the codes are 11, 12 and 14
 * through 17, and no constant has 13, so a code cannot be derived from ordinal().
 */
package com.solraria.tisweb.osgi.rtm.authentication.enums;

public enum TaskStatusFailureCode {
    COMPANY_CARD_NOT_AVAILABLE((short) 11),
    DLD_COMMUNICATION_PROBLEM((short) 12),
    CARD_REMOVED_IN_AUTHENTICATION((short) 14),
    CLOSE_AUTHENTICATION_MESSAGE_RECEIVED((short) 15),
    AUTHENTICATION_ABORTED_UNEXPECTEDLY((short) 16),
    AUTHENTICATION_SERVICE_STOPPED((short) 17);

    private final short errorCode;

    public short getErrorCode() {
        return errorCode;
    }

    TaskStatusFailureCode(short errorCode) {
        this.errorCode = errorCode;
    }
}
