/*
 * Starts an authentication for a company card. startAuthentication first confirms that a card
 * terminal is connected and the card is in it; if either check fails it posts an
 * authentication-cannot-start event and returns without error. Otherwise it gives the task a new
 * UUID and sends a CMRG command built from the task by REST PUT. It throws AuthenticationException
 * when no response arrives, hands a non-200 response to the error-response service, and finally
 * posts the CMRR-received event.
 */
package com.solraria.tisweb.osgi.rtm.authentication.service;

import com.solraria.tisweb.osgi.platform.rest.service.MessageConsumerService;
import com.solraria.tisweb.osgi.rtm.authentication.api.AuthenticationEventEmitter;
import com.solraria.tisweb.osgi.rtm.authentication.api.AuthenticationInitService;
import com.solraria.tisweb.osgi.rtm.authentication.api.AuthenticationTask;
import com.solraria.tisweb.osgi.rtm.authentication.enums.AuthenticationMessage;
import com.solraria.tisweb.osgi.rtm.authentication.exception.AuthenticationException;
import com.solraria.tisweb.osgi.rtm.authentication.factory.CommandCmrgFactory;
import com.solraria.tisweb.osgi.rtm.authentication.model.command.CommandCMRG;
import com.solraria.tisweb.osgi.rtm.cardterminalcommons.api.CardDataService;
import com.solraria.tisweb.osgi.rtm.cardterminalcommons.api.CardDeviceConnectionStatusService;
import com.solraria.tisweb.osgi.rtm.cardterminalcommons.exception.CardNotFoundException;
import com.solraria.tisweb.osgi.rtm.cardterminalcommons.exception.CardTerminalNotFoundException;

import java.util.Optional;
import java.util.UUID;

import javax.ws.rs.core.Response;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class DefaultAuthenticationInitService implements AuthenticationInitService {

    /**
     * Provides the CMRG endpoint URI.
     */
    private final ConfigService authenticationConfigService;
    private final MessageConsumerService messageConsumerService;
    private final CardDataService cardDataService;
    /**
     * Reports whether any card terminal is connected.
     */
    private final CardDeviceConnectionStatusService statusService;
    private final AuthenticationEventEmitter eventEmitter;
    private final AuthenticationErrorResponseService errorResponseService;

    /**
     * Checks that a card terminal is connected and the company card is present in it. If the check fails,
     * an authentication-cannot-start event is emitted and nothing is sent. <br>
     * Otherwise starts the authentication process for the company card with the number from {@code authTask.getCompanyCardNumber }
     * by sending a CMRG command with the reminder details in a REST call.
     *
     * @param authTask represents the authentication task with all needed details
     * @throws AuthenticationException if no response is received or the response signals an error.
     */
    @Override
    public void startAuthentication(AuthenticationTask authTask) throws AuthenticationException {

        log.info("Checking if authentication for reminder {} can be started", authTask.getReminderIds());

        // The terminal is checked before the card, so with no terminal the card lookup is skipped
        // and only the terminal warning is logged.
        try {
            checkForCardTerminalPresence();
            checkForCardPresence(authTask.getCompanyCardNumber());
        } catch (CardTerminalNotFoundException | CardNotFoundException e) {
            // The exception detail goes to debug only, since the failing check already logged a
            // warning.
            log.debug(e.getLocalizedMessage(), e);
            log.info("Card or terminal has not been found, cannot start Authentication");
            // Returning instead of throwing means the caller sees a normal completion; the outcome
            // is reported only through this event.
            eventEmitter.emitAuthenticationCannotStart(authTask);
            return;
        }

        log.info("[Reminder: {}, CC: {}, SerialId: {}, AccountId: {}], Starting authentication",
                authTask.getReminderIds(), authTask.getCompanyCardNumber(), authTask.getSerialId(), authTask.getAccountId());

        // A fresh random UUID is set on the task before the CMRG is built from it, so calling this
        // again for the same task replaces the earlier UUID.
        authTask.setUuid(UUID.randomUUID().toString());

        CommandCMRG cmd = CommandCmrgFactory.buildCmrg(authTask, authTask.getAccountId());

        log.debug("[Reminder: {}, CC: {}, SerialId: {}, AccountId: {}], CMRG cmd: {}",
                authTask.getReminderIds(), authTask.getCompanyCardNumber(), authTask.getSerialId(), authTask.getAccountId(), cmd);

        Optional<Response> response = messageConsumerService.makeJsonPutRequest(authenticationConfigService.getCmrgUri(), cmd);

        // No task status is updated on this path; the connection failure is only logged and
        // thrown.
        if (!response.isPresent()) {
            AuthenticationMessage message = AuthenticationMessage.CMRG_RESPONSE_NOT_AVAILABLE_DUE_TO_CONNECTION
                    .withParams(authTask.getCompanyCardNumber());

            log.warn(message.getMessage());
            throw new AuthenticationException(message);
        }

        int httpStatus = response.get().getStatus();

        // If the error handler returns instead of throwing, processing continues and the CMRR
        // event is still posted.
        if (httpStatus != Response.Status.OK.getStatusCode()) {
            errorResponseService.handleErrorResponse(response.get(), authTask.getCompanyCardNumber());
        }

        log.info("Authentication initiated with status {}.", httpStatus);

        // Reached only when a response was received; the event carries the task with its new UUID.
        eventEmitter.emitCmrrReceived(authTask);
    }

    private void checkForCardTerminalPresence() throws CardTerminalNotFoundException {
        log.info("Waiting for device.");
        // Any connected device is enough here; whether the card sits in one is checked next by
        // checkForCardPresence.
        if (!statusService.isAnyDeviceConnected()) {
            log.warn(AuthenticationMessage.NO_TERMINAL.getMessage());
            throw new CardTerminalNotFoundException();
        }
    }

    private void checkForCardPresence(String companyCardNumber) throws CardNotFoundException {
        // The card number goes into both the warning and the exception, so the failing card can be
        // identified.
        if (!cardDataService.isCardPresentInDevice(companyCardNumber)) {
            log.warn(AuthenticationMessage.CARD_NOT_FOUND.getMessage(companyCardNumber));
            throw new CardNotFoundException(companyCardNumber);
        }
    }

    public DefaultAuthenticationInitService(ConfigService authenticationConfigService, MessageConsumerService messageConsumerService, CardDataService cardDataService, CardDeviceConnectionStatusService statusService, AuthenticationEventEmitter eventEmitter, AuthenticationErrorResponseService errorResponseService) {
        this.authenticationConfigService = authenticationConfigService;
        this.messageConsumerService = messageConsumerService;
        this.cardDataService = cardDataService;
        this.statusService = statusService;
        this.eventEmitter = eventEmitter;
        this.errorResponseService = errorResponseService;
    }
}
