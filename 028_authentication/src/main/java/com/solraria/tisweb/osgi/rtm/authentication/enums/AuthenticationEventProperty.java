/*
 * Pairs each property constant with its string key via getName; keys differ from constant names,
 * e.g. EXTENDED_CARD_NUMBER gives "cardId" and DLD_SERIAL_ID gives "serialIds", so use getName
 * rather than name().
 */
package com.solraria.tisweb.osgi.rtm.authentication.enums;

public enum AuthenticationEventProperty {
    TASK_PROPERTY("authenticationTask"), CCAD_PROPERTY("ccad"), DTAD_PROPERTY("dtad"), FAILURE_CAUSE_PROPERTY("failureCause"),
    IDENTIFICATION_DATA("identificationData"),
    EXTENDED_CARD_NUMBER("cardId"),
    EXTENDED_CARD_NUMBER_FULL_NAME("extendedSerialNumber"),
    DLD_SERIAL_ID("serialIds"),
    CARD_ID_TO_REGISTER("cardsToRegister"),
    FAILURE_MESSAGE("failureMessage");

    private final String name;

    public String getName() {
        return name;
    }

    AuthenticationEventProperty(String name) {
        this.name = name;
    }
}
