/*
 * Declares the outbound notifications of an authentication run: start, CMRR receipt, CCAD retry,
 * success, failure or inability to start for an AuthenticationTask, identification data and diode
 * LED states keyed by extended card number, plus emitCustomEvent for an already built OSGi Event.
 */
package com.solraria.tisweb.osgi.rtm.authentication.api;

import com.solraria.tisweb.osgi.rtm.authentication.enums.AuthenticationMessage;
import com.solraria.tisweb.osgi.rtm.authentication.model.command.CommandCCAD;

import org.osgi.service.event.Event;

public interface AuthenticationEventEmitter {
    void emitStartAuthentication(AuthenticationTask authenticationTask);

    void emitCmrrReceived(AuthenticationTask authenticationTask);

    void emitCcadRetryNecessary(CommandCCAD ccad, AuthenticationTask authenticationTask);

    void emitIdentificationDataIsReady(String extendedCardNumber, byte[] identificationData);

    void emitAuthenticationSucceeded(AuthenticationTask authenticationTask);

    /**
     * Two overloads: this one takes only the cause, and the next also takes an
     * AuthenticationMessage carrying a coded reason.
     */
    void emitAuthenticationFailed(AuthenticationTask authenticationTask, Throwable failureCause);

    void emitAuthenticationFailed(AuthenticationTask authenticationTask, Throwable failureCause, AuthenticationMessage message);

    void emitAuthenticationCannotStart(AuthenticationTask authenticationTask);

    void emitCustomEvent(Event event);

    void emitDiodeLedGreenFlashing(String extendedCardNumber);

    void emitDiodeLedGreen(String extendedCardNumber);

    void emitDiodeLedOff(String extendedCardNumber);
}
