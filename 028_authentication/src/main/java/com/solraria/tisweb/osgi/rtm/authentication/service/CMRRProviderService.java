/*
 * Requests a CMRR for an authentication task with an HTTP PUT and checks that the reply belongs to
 * the task's serial ID. It then reads the card's ATR and emits a CCAD command built from both.
 * tryAndConsumeCMRR wraps fetchCMRR in a Failsafe retry policy. An empty-queue reply raises
 * CommandNotAvailableException, the failure that policy retries. Other failures end the attempt,
 * several of them after reporting a failure code through TaskStatusService.
 */
package com.solraria.tisweb.osgi.rtm.authentication.service;

import static com.solraria.tisweb.osgi.rtm.authentication.enums.AuthenticationMessage.CARD_REMOVED;
import static com.solraria.tisweb.osgi.rtm.authentication.enums.AuthenticationMessage.CARD_TERMINAL_PROBLEM;
import static com.solraria.tisweb.osgi.rtm.authentication.enums.AuthenticationMessage.CMRR_NOT_AVAILABLE;
import static com.solraria.tisweb.osgi.rtm.authentication.enums.AuthenticationMessage.CMRR_NOT_AVAILABLE_DUE_TO_CONNECTION;
import static com.solraria.tisweb.osgi.rtm.authentication.enums.AuthenticationMessage.UNEXPECTED_SERIAL_ID;

import com.solraria.tisweb.osgi.platform.rest.service.MessageConsumerService;
import com.solraria.tisweb.osgi.rtm.authentication.api.AuthenticationEventEmitter;
import com.solraria.tisweb.osgi.rtm.authentication.api.AuthenticationTask;
import com.solraria.tisweb.osgi.rtm.authentication.enums.AuthenticationMessage;
import com.solraria.tisweb.osgi.rtm.authentication.enums.RetryPolicyConfig;
import com.solraria.tisweb.osgi.rtm.authentication.enums.TaskStatusFailureCode;
import com.solraria.tisweb.osgi.rtm.authentication.exception.AuthenticationException;
import com.solraria.tisweb.osgi.rtm.authentication.exception.CommandNotAvailableException;
import com.solraria.tisweb.osgi.rtm.authentication.exception.UnknownSerialIdException;
import com.solraria.tisweb.osgi.rtm.authentication.factory.AuthenticationTaskDataFactory;
import com.solraria.tisweb.osgi.rtm.authentication.factory.CommandCCADFactory;
import com.solraria.tisweb.osgi.rtm.authentication.model.AuthenticationTaskData;
import com.solraria.tisweb.osgi.rtm.authentication.model.command.CommandCCAD;
import com.solraria.tisweb.osgi.rtm.authentication.model.command.CommandCMRR;
import com.solraria.tisweb.osgi.rtm.cardterminalcommons.api.CardDataService;
import com.solraria.tisweb.osgi.rtm.cardterminalcommons.exception.CardNotFoundException;
import com.solraria.tisweb.osgi.rtm.cardterminalcommons.exception.CardTerminalException;

import java.util.Optional;
import java.util.concurrent.TimeUnit;

import javax.ws.rs.core.Response;

import lombok.extern.slf4j.Slf4j;
import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.FailsafeException;
import net.jodah.failsafe.RetryPolicy;

@Slf4j
public class CMRRProviderService {
    /**
     * Shared by every call and built once from static configuration values.
     */
    private static final RetryPolicy RETRY_POLICY;

    static {
        // Failsafe's withBackoff takes initial delay, maximum delay, unit and factor, so each wait
        // multiplies the last by the factor until the maximum caps it. With 100, 1000 and 2, waits
        // run 100, 200, 400, 800, 1000 ms. Only CommandNotAvailableException triggers a retry, at
        // most RETRY_ATTEMPTS times after the first try.
        RETRY_POLICY = new RetryPolicy()
                .retryOn(CommandNotAvailableException.class)
                .withBackoff(
                        RetryPolicyConfig.FIRST_TRY_AFTER_IN_MILLISECONDS.getValue(),
                        RetryPolicyConfig.NEXT_DELAYS_IN_MILLISECONDS.getValue(),
                        TimeUnit.MILLISECONDS,
                        RetryPolicyConfig.DELAY_FACTOR.getValue()
                )
                .withMaxRetries(RetryPolicyConfig.RETRY_ATTEMPTS.getValue());
    }

    /**
     * Collaborators are injected through the constructor and never reassigned.
     */
    private final ConfigService configService;
    private final MessageConsumerService messageConsumerService;
    private final CardDataService cardDataService;
    private final AuthenticationEventEmitter emitter;
    private final TaskStatusService taskStatusService;
    private final FailsafeExceptionExtractor failsafeExceptionExtractor;
    private final AuthenticationErrorResponseService errorResponseService;

    public void tryAndConsumeCMRR(final AuthenticationTask authTask)
            throws AuthenticationException {
        try {
            Failsafe.with(RETRY_POLICY)
                    .onRetriesExceeded((throwable) -> {
                                log.warn("Maximum number of retries: {} has been exceeded.",
                                        RetryPolicyConfig.RETRY_ATTEMPTS.getValue());
                            }
                    )
                    .run(() -> fetchCMRR(authTask));
        } catch (final FailsafeException exc) {
            // When the final failure is a checked exception, Failsafe wraps it in
            // FailsafeException, which is handed to the extractor. If the extractor returns
            // normally, this method returns as though the call succeeded.
            failsafeExceptionExtractor.checkForAuthenticationException(exc);
        }
    }

    void fetchCMRR(final AuthenticationTask authTask)
            throws AuthenticationException {
        final AuthenticationTaskData authenticationTaskData = AuthenticationTaskDataFactory.buildAuthTaskData(
                authTask,
                authTask.getAccountId()
        );

        log.info("[Reminder: {}, CC: {}, SerialId: {}, AccountId: {}], About to send CMRR for {}.",
                authTask.getReminderIds(),
                authTask.getCompanyCardNumber(),
                authTask.getSerialId(),
                authTask.getAccountId(),
                authenticationTaskData
        );

        final Optional<Response> maybeResponse =
                messageConsumerService.makeJsonPutRequest(configService.getCmrrUri(), authenticationTaskData);

        // An empty Optional from the consumer service is reported with the connection-failure
        // message and card number.
        if (!maybeResponse.isPresent()) {
            final AuthenticationMessage message = CMRR_NOT_AVAILABLE_DUE_TO_CONNECTION
                    .withParams(authTask.getCompanyCardNumber());
            log.warn(message.getMessage());
            throw new AuthenticationException(message);
        }

        final int httpStatus = maybeResponse.get().getStatus();

        // handleErrorResponse never returns normally, so the body is read as a CMRR only for a 200
        // reply. An empty-queue error code runs the lambda, whose CommandNotAvailableException is
        // what the retry policy repeats.
        if (httpStatus != Response.Status.OK.getStatusCode()) {
            errorResponseService.handleErrorResponse(
                    maybeResponse.get(),
                    () -> handleCmrrNotAvailableMessage(httpStatus, authTask.getCompanyCardNumber()),
                    authTask.getCompanyCardNumber()
            );
        }

        final CommandCMRR cmrr = maybeResponse.get().readEntity(CommandCMRR.class);

        processCmrr(cmrr, authTask);
    }

    /**
     * Always throws; used only as the empty-queue handler so that the retry policy sees a
     * retryable failure.
     */
    private void handleCmrrNotAvailableMessage(final int httpStatus, final String companyCardNumber)
            throws CommandNotAvailableException {
        final AuthenticationMessage message = CMRR_NOT_AVAILABLE.withParams(httpStatus, companyCardNumber);
        log.warn(message.getFormattedMessage());
        throw new CommandNotAvailableException(message);
    }

    private void processCmrr(final CommandCMRR cmrrData, final AuthenticationTask authTask)
            throws AuthenticationException {
        // A reply for a different serial ID is not used. The task is given a communication-problem
        // status before UnknownSerialIdException is thrown.
        if (cmrrData.getSerialId().equals(authTask.getSerialId())) {
            log.info("[Reminder: {}, CC: {}, SerialId: {}, AccountId: {}], CMRR received: {} for authentication task: {}",
                    authTask.getReminderIds(),
                    authTask.getCompanyCardNumber(),
                    authTask.getSerialId(),
                    authTask.getAccountId(),
                    cmrrData,
                    authTask
            );

            // The ATR is read from the card only after the serial ID matched, so a card removed
            // before this point fails here.
            final byte[] atr = getAtr(authTask);
            final CommandCCAD cmd = CommandCCADFactory.build(authTask, atr);

            emitter.emitCcadRetryNecessary(cmd, authTask);
        } else {
            final AuthenticationMessage message = UNEXPECTED_SERIAL_ID;

            // The log line fills the message with both serial IDs and the card number, while the
            // exception carries only the two serial IDs.
            log.error(message.getMessage(
                    authTask.getSerialId(),
                    cmrrData.getSerialId(),
                    authTask.getCompanyCardNumber()
            ));

            taskStatusService.updateTaskStatus(TaskStatusFailureCode.DLD_COMMUNICATION_PROBLEM, authTask);
            throw new UnknownSerialIdException(message.withParams(
                    authTask.getSerialId(),
                    cmrrData.getSerialId()));
        }
    }

    /**
     * Each card error first records a task-status failure code and then throws. A missing card
     * maps to CARD_REMOVED_IN_AUTHENTICATION, any other terminal error to
     * AUTHENTICATION_ABORTED_UNEXPECTEDLY.
     */
    private byte[] getAtr(final AuthenticationTask authTask) throws AuthenticationException {
        final byte[] atr;
        try {
            atr = cardDataService.readATR(authTask.getCompanyCardNumber());
        } catch (final CardNotFoundException exc) {
            log.warn("Card was removed during authentication");
            taskStatusService.updateTaskStatus(TaskStatusFailureCode.CARD_REMOVED_IN_AUTHENTICATION, authTask);
            throw new AuthenticationException(CARD_REMOVED.withParams(authTask.getCompanyCardNumber()));
        } catch (final CardTerminalException exc) {
            log.warn(exc.getLocalizedMessage(), exc);
            taskStatusService.updateTaskStatus(TaskStatusFailureCode.AUTHENTICATION_ABORTED_UNEXPECTEDLY, authTask);
            throw new AuthenticationException(CARD_TERMINAL_PROBLEM.withParams(authTask.getCompanyCardNumber()));
        }

        return atr;
    }

    public CMRRProviderService(
            final ConfigService configService,
            final MessageConsumerService messageConsumerService,
            final CardDataService cardDataService,
            final AuthenticationEventEmitter emitter,
            final TaskStatusService taskStatusService,
            final FailsafeExceptionExtractor failsafeExceptionExtractor,
            final AuthenticationErrorResponseService errorResponseService) {
        this.configService = configService;
        this.messageConsumerService = messageConsumerService;
        this.cardDataService = cardDataService;
        this.emitter = emitter;
        this.taskStatusService = taskStatusService;
        this.failsafeExceptionExtractor = failsafeExceptionExtractor;
        this.errorResponseService = errorResponseService;
    }
}
