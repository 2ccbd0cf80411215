/*
 * Maps each service error constant to an int via getValue; values run consecutively from 100 to
 * 110 in declaration order, so a received code is matched by comparing it with getValue, not with
 * ordinal().
 */
package com.solraria.tisweb.osgi.rtm.authentication.enums;

public enum AuthenticationServiceErrorCode {
    QUEUE_NOT_FOUND(100),
    EMPTY_QUEUE(101),
    INVALID_QUEUE_NAME(102),
    INVALID_XML(103),
    INVALID_VALUE(104),
    REMINDER_NOT_FOUND(105),
    ACCOUNT_NOT_FOUND(106),
    FILE_MANUAL_ENTRY_NOT_FOUND(107),
    WRONG_REMINDER_STATUS_TO_START_AUTHENTICATION(108),
    WRONG_REMINDER_STATUS_TO_STOP_AUTHENTICATION(109),
    PARALLEL_ATTEMPT_TO_UPDATE_REMINDER_STATUS(110);

    private final int value;

    public int getValue() {
        return value;
    }

    AuthenticationServiceErrorCode(int value) {
        this.value = value;
    }
}
