/*
 * Drives one round of the company-card authentication exchange with the backend. accept sends a
 * CCAD command by REST PUT and, once that is answered, requests a DTAD reply under a Failsafe
 * retry policy. tryAndProcess then does one of two things. It either forwards the Base64 APDU in
 * the reply to the card and posts a follow-up CCAD carrying the card's answer, or, when the reply
 * holds only the result flag, ends the exchange with a failure or a success event. Failures mark
 * the task through TaskStatusService and reach the caller as AuthenticationException, unwrapped
 * from Failsafe by FailsafeExceptionExtractor.
 */
package com.solraria.tisweb.osgi.rtm.authentication.service;

import com.solraria.tisweb.osgi.platform.rest.service.MessageConsumerService;
import com.solraria.tisweb.osgi.rtm.authentication.api.AuthenticationEventEmitter;
import com.solraria.tisweb.osgi.rtm.authentication.api.AuthenticationTask;
import com.solraria.tisweb.osgi.rtm.authentication.enums.AuthenticationMessage;
import com.solraria.tisweb.osgi.rtm.authentication.enums.TaskStatusFailureCode;
import com.solraria.tisweb.osgi.rtm.authentication.exception.AuthenticationException;
import com.solraria.tisweb.osgi.rtm.authentication.exception.CommandNotAvailableException;
import com.solraria.tisweb.osgi.rtm.authentication.factory.AuthenticationTaskDataFactory;
import com.solraria.tisweb.osgi.rtm.authentication.factory.CommandCCADFactory;
import com.solraria.tisweb.osgi.rtm.authentication.model.AuthenticationTaskData;
import com.solraria.tisweb.osgi.rtm.authentication.model.command.CommandCCAD;
import com.solraria.tisweb.osgi.rtm.authentication.model.command.CommandDTAD;
import com.solraria.tisweb.osgi.rtm.cardterminalcommons.api.CardDataService;
import com.solraria.tisweb.osgi.rtm.cardterminalcommons.exception.CardNotFoundException;
import com.solraria.tisweb.osgi.rtm.cardterminalcommons.exception.CardTerminalException;

import java.util.Arrays;
import java.util.Base64;
import java.util.Optional;

import javax.smartcardio.CardException;
import javax.ws.rs.core.Response;

import lombok.extern.slf4j.Slf4j;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.FailsafeException;
import net.jodah.failsafe.RetryPolicy;

import static com.solraria.tisweb.osgi.rtm.authentication.enums.RetryPolicyConfig.DELAY_FACTOR;
import static com.solraria.tisweb.osgi.rtm.authentication.enums.RetryPolicyConfig.FIRST_TRY_AFTER_IN_MILLISECONDS;
import static com.solraria.tisweb.osgi.rtm.authentication.enums.RetryPolicyConfig.NEXT_DELAYS_IN_MILLISECONDS;
import static com.solraria.tisweb.osgi.rtm.authentication.enums.RetryPolicyConfig.RETRY_ATTEMPTS;
import static java.util.concurrent.TimeUnit.MILLISECONDS;

/**
 * Service that sends CCAD commands and processes the DTAD responses, forwarding the contained APDU commands
 * to the company card.
 */
@Slf4j
public class DTADService {

    /**
     * Shared by every instance; only CommandNotAvailableException triggers another attempt. The
     * first wait is FIRST_TRY_AFTER_IN_MILLISECONDS and each later wait is multiplied by
     * DELAY_FACTOR up to the NEXT_DELAYS_IN_MILLISECONDS cap, so a first wait d with factor 2
     * gives d, 2d, 4d until the cap. withMaxRetries allows RETRY_ATTEMPTS retries after the first
     * attempt.
     */
    private static final RetryPolicy RETRY_POLICY = new RetryPolicy()
            .retryOn(CommandNotAvailableException.class)
            .withBackoff(FIRST_TRY_AFTER_IN_MILLISECONDS.getValue(), NEXT_DELAYS_IN_MILLISECONDS.getValue(),
                    MILLISECONDS, DELAY_FACTOR.getValue())
            .withMaxRetries(RETRY_ATTEMPTS.getValue());

    /**
     * Performs the CCAD and DTAD PUT requests; an empty Optional from it is treated as a
     * connection failure.
     */
    private final MessageConsumerService messageConsumerService;
    /**
     * Supplies the CCAD and DTAD endpoint URIs.
     */
    private final ConfigService configService;
    /**
     * Sends decoded APDU bytes to the company card identified by its number.
     */
    private final CardDataService cardDataService;
    private final AuthenticationEventEmitter emitter;
    private final TaskStatusService taskStatusService;
    private final FailsafeExceptionExtractor failsafeExceptionExtractor;
    private final AuthenticationErrorResponseService errorResponseService;

    /**
     * Sends the CCAD command and then requests and processes the DTAD command, retrying while the DTAD command
     * is not available. <br>
     * If the processing fails, the task status is updated accordingly.
     *
     * @param cmd ready to be processed {@link CommandCCAD} object.
     * @throws AuthenticationException when the processing fails.
     */
    public void accept(CommandCCAD cmd, AuthenticationTask authTask) throws AuthenticationException {

        // The CCAD is sent first and synchronously; the DTAD is only requested after this call
        // returns.
        Optional<Response> response = messageConsumerService.makeJsonPutRequest(configService.getCcadUri(), cmd);

        // With no CCAD response the task is marked AUTHENTICATION_ABORTED_UNEXPECTEDLY before
        // throwing, so no DTAD is ever requested.
        if (!response.isPresent()) {
            AuthenticationMessage message = AuthenticationMessage.CCAD_RESPONSE_NOT_AVAILABLE_DUE_TO_CONNECTION
                    .withParams(authTask.getCompanyCardNumber());

            taskStatusService.updateTaskStatus(TaskStatusFailureCode.AUTHENTICATION_ABORTED_UNEXPECTEDLY, authTask);

            log.warn(message.getMessage());
            throw new AuthenticationException(message);
        }

        int httpStatus = response.get().getStatus();

        // Any status other than 200 marks the task DLD_COMMUNICATION_PROBLEM before the response
        // reaches the error handler, so the status is recorded even when the handler throws.
        if (httpStatus != Response.Status.OK.getStatusCode()) {
            taskStatusService.updateTaskStatus(TaskStatusFailureCode.DLD_COMMUNICATION_PROBLEM, authTask);
            errorResponseService.handleErrorResponse(response.get(), authTask.getCompanyCardNumber());
        }

        log.info("[Reminder: {}, CC: {}, SerialId: {}, AccountId: {}], CCAD message has been processed.",
                authTask.getReminderIds(), authTask.getCompanyCardNumber(), authTask.getSerialId(), authTask.getAccountId());

        // tryAndProcess is the unit the policy repeats; when the allowed retries are used up,
        // onRetriesExceeded marks the task DLD_COMMUNICATION_PROBLEM.
        try {
            Failsafe.with(RETRY_POLICY)
                    .onRetriesExceeded(throwable -> taskStatusService.updateTaskStatus(TaskStatusFailureCode.DLD_COMMUNICATION_PROBLEM, authTask))
                    .run(() -> tryAndProcess(cmd, authTask));
        } catch (FailsafeException exc) {
            // Failsafe wraps checked failures in FailsafeException; an AuthenticationException
            // cause is rethrown to the caller unchanged.
            failsafeExceptionExtractor.checkForAuthenticationException(exc);
        }
    }

    /**
     * Performs one DTAD attempt; each call, including every retry, builds and sends a fresh DTAD
     * request.
     */
    void tryAndProcess(CommandCCAD cmd, AuthenticationTask authTask) throws AuthenticationException {
        log.info("[Reminder: {}, CC: {}, SerialId: {}, AccountId: {}], Receiving DTAD command with type: {}",
                authTask.getReminderIds(), authTask.getCompanyCardNumber(), authTask.getSerialId(), authTask.getAccountId(), cmd.getAuthDataType());

        Optional<Response> response = sendDtadCommand(authTask);

        // A missing DTAD response fails the attempt without touching the task status, unlike the
        // CCAD case in accept.
        if (!response.isPresent()) {
            AuthenticationMessage message = AuthenticationMessage.DTAD_NOT_AVAILABLE_DUE_TO_CONNECTION;
            log.warn(message.getMessage());
            throw new AuthenticationException(message);
        }

        int httpStatus = response.get().getStatus();

        // The lambda is the handler for a non-OK DTAD reply; the CommandNotAvailableException it
        // throws is the failure the retry policy repeats on.
        if (httpStatus != Response.Status.OK.getStatusCode()) {
            errorResponseService.handleErrorResponse(response.get(),
                    () -> handleDtadNotAvailableMessage(httpStatus, authTask.getCompanyCardNumber()),
                    authTask.getCompanyCardNumber());
        }

        log.info("[Reminder: {}, CC: {}, SerialId: {}, AccountId: {}], DTAD command has been received.",
                authTask.getReminderIds(), authTask.getCompanyCardNumber(), authTask.getSerialId(), authTask.getAccountId());

        // The two nullable fields pick the branch, and authData wins over authSuccess, so a reply
        // holding both is treated as another APDU round.
        CommandDTAD dtad = response.get().readEntity(CommandDTAD.class);
        Optional<Boolean> maybeSuccess = Optional.ofNullable(dtad.getAuthSuccess());
        Optional<String> maybeApdu = Optional.ofNullable(dtad.getAuthData());

        if (maybeApdu.isPresent()) {

            log.info("[Reminder: {}, CC: {}, SerialId: {}, AccountId: {}], DTAD apdu command: {}", authTask.getReminderIds(), authTask.getCompanyCardNumber(), authTask.getSerialId(), authTask.getAccountId(), maybeApdu.get());

            // The Base64 text becomes raw APDU bytes; a malformed string makes the decoder throw
            // IllegalArgumentException.
            byte[] decoded = Base64.getDecoder().decode(dtad.getAuthData());

            byte[] authResponse = getAuthenticationResponse(authTask, decoded);

            log.info("[Reminder: {}, CC: {}, SerialId: {}, AccountId: {}], Response from CC {}", authTask.getReminderIds(), authTask.getCompanyCardNumber(), authTask.getSerialId(), authTask.getAccountId(), Arrays.toString(authResponse));
            // The card's answer goes into a new CCAD derived from the current one and is posted as
            // a HANDLE_CCAD_RETRY_NECESSARY event rather than sent here, so this attempt returns
            // right after the post.
            CommandCCAD apduCCAD = CommandCCADFactory.build(cmd, authTask, authResponse);

            emitter.emitCcadRetryNecessary(apduCCAD, authTask);

        } else if (!maybeSuccess.isPresent()) {
            log.warn("Authentication failed: {}", authTask);
            throw new AuthenticationException(AuthenticationMessage.ERROR_BY_PARSING_DTAD);
        } else {
            log.info("[Reminder: {}, CC: {}, SerialId: {}, AccountId: {}], DTAD authentication result (true if successful): {}",
                    authTask.getReminderIds(), authTask.getCompanyCardNumber(), authTask.getSerialId(), authTask.getAccountId(), maybeSuccess.get());

            // A false flag aborts the task; a true flag falls through to the event built from the
            // task and this DTAD, which completes the exchange.
            if (!maybeSuccess.get()) {
                log.warn("Authentication failed: {}", authTask);
                taskStatusService.updateTaskStatus(TaskStatusFailureCode.AUTHENTICATION_ABORTED_UNEXPECTEDLY, authTask);
                throw new AuthenticationException(AuthenticationMessage.DTAD_WITH_AUTHENTICATION_FAILED);
            }

            emitter.emitCustomEvent(authTask.createAssociatedEvent(dtad));
        }
    }

    /**
     * Turns card failures into AuthenticationException after recording why. A missing card becomes
     * CARD_REMOVED_IN_AUTHENTICATION, and terminal or smart-card I/O errors become
     * AUTHENTICATION_ABORTED_UNEXPECTEDLY.
     */
    private byte[] getAuthenticationResponse(AuthenticationTask authTask, byte[] decoded) throws AuthenticationException {
        try {
            return cardDataService.sendCommandToDevice(authTask.getCompanyCardNumber(), decoded);
        } catch (CardNotFoundException exc) {
            log.warn("Card was removed during authentication");
            taskStatusService.updateTaskStatus(TaskStatusFailureCode.CARD_REMOVED_IN_AUTHENTICATION,
                    authTask);
            throw new AuthenticationException(AuthenticationMessage.CARD_REMOVED.withParams(authTask.getCompanyCardNumber()));
        } catch (CardTerminalException | CardException exc) {
            log.warn(exc.getLocalizedMessage(), exc);
            taskStatusService.updateTaskStatus(TaskStatusFailureCode.AUTHENTICATION_ABORTED_UNEXPECTEDLY, authTask);
            throw new AuthenticationException(AuthenticationMessage.CARD_TERMINAL_PROBLEM.withParams(authTask.getCompanyCardNumber()));
        }
    }

    /**
     * Builds the DTAD request body from the task and its account id and PUTs it to the DTAD URI.
     */
    private Optional<Response> sendDtadCommand(AuthenticationTask authTask) {
        AuthenticationTaskData authenticationTaskData = AuthenticationTaskDataFactory.buildAuthTaskData(authTask, authTask.getAccountId());
        return messageConsumerService.makeJsonPutRequest(configService.getDtadUri(), authenticationTaskData);
    }

    /**
     * Always throws; the HTTP status and card number go into the message, so each failed attempt
     * is logged with them.
     */
    private void handleDtadNotAvailableMessage(int httpStatus, String companyCardNumber) throws CommandNotAvailableException {
        AuthenticationMessage message = AuthenticationMessage.DTAD_NOT_AVAILABLE.withParams(httpStatus, companyCardNumber);
        log.warn(message.getFormattedMessage());
        throw new CommandNotAvailableException(message);
    }

    public DTADService(MessageConsumerService messageConsumerService, ConfigService configService,
                       CardDataService cardDataService, AuthenticationEventEmitter emitter,
                       TaskStatusService taskStatusService, FailsafeExceptionExtractor failsafeExceptionExtractor,
                       AuthenticationErrorResponseService errorResponseService) {
        this.messageConsumerService = messageConsumerService;
        this.configService = configService;
        this.cardDataService = cardDataService;
        this.emitter = emitter;
        this.taskStatusService = taskStatusService;
        this.failsafeExceptionExtractor = failsafeExceptionExtractor;
        this.errorResponseService = errorResponseService;
    }
}
