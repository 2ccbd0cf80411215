/*
 * Pairs each event topic constant with the topic string returned by getTopic; the strings do not
 * follow the constant names, e.g. CARD_IDENTIFICATION_FILE_UNLOCK gives "readyToReadEncryptedData"
 * and DIODE_REGISTRATION_FAILED gives "diodeOff", so always go through getTopic.
 */
package com.solraria.tisweb.osgi.rtm.authentication.enums;

public enum AuthenticationEventTopic {
    START_AUTHENTICATION("startAuthentication"),
    GOT_CMRR("gotCmrr"),
    HANDLE_CCAD_SUCCESS("handleCcadSuccess"),
    HANDLE_CCAD_RETRY_NECESSARY("handleCcadRetryNecessary"),
    AUTHENTICATION_SUCCEEDED("authenticationSucceeded"),
    AUTHENTICATION_FAILED("authenticationFailed"),
    CARD_IDENTIFICATION_FILE_UNLOCK("readyToReadEncryptedData"),
    HANDLE_ENCRYPTED_IDENTIFICATION_DATA("identificationFileIsReadyToProcess"),
    START_REGISTRATION("newRegistrationsReady"),

    /**
     * Strings for the three diode topics name LED states: flashing green, green and off.
     */
    START_DIODE_INDICATION_FOR_AUTHENTICATION("diodeFlashingGreen"),
    STOP_DIODE_INDICATION_FOR_AUTHENTICATION("diodeGreen"),
    DIODE_REGISTRATION_FAILED("diodeOff"),

    AUTHENTICATION_COULD_NOT_START("authenticationCouldNotStart");

    private final String topic;

    public String getTopic() {
        return topic;
    }

    AuthenticationEventTopic(String topic) {
        this.topic = topic;
    }
}
