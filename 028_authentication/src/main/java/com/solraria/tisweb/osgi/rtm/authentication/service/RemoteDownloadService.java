/*
 * Runs the remote download step of an authentication task. It sends a CCAD request once and does
 * not read the reply. Then, under a retry policy, it requests the DTAD, checks what it contains,
 * and passes it to RDAGService to finish the flow. Only CommandNotAvailableException, which is
 * thrown for a non-200 DTAD reply, starts another attempt. Every other failure ends the loop and
 * reaches the caller through FailsafeExceptionExtractor. TaskStatusService records a failure code
 * just before an error in the DTAD content is thrown.
 */
package com.solraria.tisweb.osgi.rtm.authentication.service;

import com.solraria.tisweb.osgi.platform.rest.service.MessageConsumerService;
import com.solraria.tisweb.osgi.rtm.authentication.api.AuthenticationTask;
import com.solraria.tisweb.osgi.rtm.authentication.enums.AuthenticationMessage;
import com.solraria.tisweb.osgi.rtm.authentication.enums.RetryPolicyConfig;
import com.solraria.tisweb.osgi.rtm.authentication.enums.TaskStatusFailureCode;
import com.solraria.tisweb.osgi.rtm.authentication.exception.AuthenticationException;
import com.solraria.tisweb.osgi.rtm.authentication.exception.CommandNotAvailableException;
import com.solraria.tisweb.osgi.rtm.authentication.factory.AuthenticationTaskDataFactory;
import com.solraria.tisweb.osgi.rtm.authentication.factory.CommandCCADFactory;
import com.solraria.tisweb.osgi.rtm.authentication.model.AuthenticationTaskData;
import com.solraria.tisweb.osgi.rtm.authentication.model.command.CommandCCAD;
import com.solraria.tisweb.osgi.rtm.authentication.model.command.CommandDTAD;

import java.util.Optional;
import java.util.concurrent.TimeUnit;

import javax.ws.rs.core.Response;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.FailsafeException;
import net.jodah.failsafe.RetryPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Remote-download flow task execution logic part.
 *
 */
public class RemoteDownloadService {

    private static final Logger log = LoggerFactory.getLogger(RemoteDownloadService.class);

    /**
     * Shared by all calls; it retries only when the thrown failure is a
     * CommandNotAvailableException or a subclass of it. The delays start at the first configured
     * value and grow by the factor up to the second value. For example, with 1000, 8000 and a
     * factor of 2, the waits are 1000, 2000, 4000, 8000, 8000 ms, up to RETRY_ATTEMPTS retries
     * after the first try.
     */
    private static final RetryPolicy RETRY_POLICY =
        new RetryPolicy().retryOn(CommandNotAvailableException.class)
            .withBackoff(RetryPolicyConfig.FIRST_TRY_AFTER_IN_MILLISECONDS.getValue(),
                RetryPolicyConfig.NEXT_DELAYS_IN_MILLISECONDS.getValue(), TimeUnit.MILLISECONDS,
                RetryPolicyConfig.DELAY_FACTOR.getValue())
            .withMaxRetries(RetryPolicyConfig.RETRY_ATTEMPTS.getValue());

    private final MessageConsumerService messageConsumer;
    private final ConfigService configService;
    private final RDAGService rdagService;
    private final FailsafeExceptionExtractor failsafeExceptionExtractor;
    private final TaskStatusService taskStatusService;

    public RemoteDownloadService(MessageConsumerService messageConsumer, ConfigService configService,
        RDAGService rdagService, FailsafeExceptionExtractor failsafeExceptionExtractor,
        TaskStatusService taskStatusService) {
        this.messageConsumer = messageConsumer;
        this.configService = configService;
        this.rdagService = rdagService;
        this.failsafeExceptionExtractor = failsafeExceptionExtractor;
        this.taskStatusService = taskStatusService;
    }

    /**
     * Throws AuthenticationException only if the extractor rethrows it from the Failsafe failure.
     * If the extractor returns normally, this method also returns normally, even though the
     * attempts failed.
     */
    public void accept(AuthenticationTask authTask) throws AuthenticationException {

        log.info("[Reminder: {}, CC: {}, SerialId: {}, AccountId: {}], Sending CCAD for remote download data request.",
            authTask.getReminderIds(), authTask.getCompanyCardNumber(), authTask.getSerialId(), authTask.getAccountId());

        CommandCCAD remoteDownloadCmd = CommandCCADFactory.build(authTask);

        log.debug("[Reminder: {}, CC: {}, SerialId: {}, AccountId: {}], CCAD command: {}", authTask.getReminderIds(),
            authTask.getCompanyCardNumber(), authTask.getSerialId(), authTask.getAccountId(), remoteDownloadCmd);

        // the response of the CCAD request is not evaluated
        messageConsumer.makeJsonPutRequest(configService.getCcadUri(), remoteDownloadCmd);

        log.info("[Reminder: {}, CC: {}, SerialId: {}, AccountId: {}], CCAD for remote download has been sent.",
            authTask.getReminderIds(), authTask.getCompanyCardNumber(), authTask.getSerialId(), authTask.getAccountId());

        // The CCAD is sent before this block, so a retry repeats only the DTAD request and the
        // steps after it, never the CCAD.
        try {
            Failsafe.with(RETRY_POLICY).run(() -> tryAndProcess(authTask));
        } catch (FailsafeException exc) {
            // Failsafe wraps the failure of the last attempt in FailsafeException. The extractor
            // decides what, if anything, is thrown to the caller.
            failsafeExceptionExtractor.checkForAuthenticationException(exc);
        }
    }

    /**
     * Performs one attempt and is package-private so that it can be called outside the retry loop.
     * Its exceptions decide whether Failsafe tries again.
     */
    void tryAndProcess(AuthenticationTask authTask) throws AuthenticationException {
        AuthenticationTaskData authenticationTaskData =
            AuthenticationTaskDataFactory.buildAuthTaskData(authTask, authTask.getAccountId());

        Optional<Response> maybeResponse =
            messageConsumer.makeJsonPutRequest(configService.getDtadUri(), authenticationTaskData);
        // A plain AuthenticationException does not match the retry policy, so a missing response
        // stops the attempts at once.
        if (!maybeResponse.isPresent()) {
            throw new AuthenticationException(AuthenticationMessage.DTAD_NOT_AVAILABLE_DUE_TO_CONNECTION);
        }

        Response response = maybeResponse.get();
        int httpStatus = response.getStatus();
        // A non-200 reply is logged with the card number. The exception itself carries only the
        // status, and because it is the retried type, a later attempt may still succeed.
        if (httpStatus != Response.Status.OK.getStatusCode()) {
            AuthenticationMessage message = AuthenticationMessage.DTAD_NOT_AVAILABLE;
            log.warn(message.withParams(httpStatus, authTask.getCompanyCardNumber()).getFormattedMessage());
            throw new CommandNotAvailableException(message.withParams(httpStatus));
        }
        // Deserializes the JSON body into a CommandDTAD through JAX-RS readEntity.
        CommandDTAD dtad = extractDTAD(response);

        log.debug("[Reminder: {}, CC: {}, SerialId: {}, AccountId: {}], DTAD received: {}",
            authTask.getReminderIds(), authTask.getCompanyCardNumber(), authTask.getSerialId(),
            authTask.getAccountId(), dtad);

        log.info("[Reminder: {}, CC: {}, SerialId: {}, AccountId: {}], DTAD has been received.",
            authTask.getReminderIds(), authTask.getCompanyCardNumber(), authTask.getSerialId(), authTask.getAccountId());

        // Checking comes first, so the RDAG call is made only for a DTAD that passes processDtad
        // without throwing.
        processDtad(authTask, dtad);

        // Failures in the RDAG call are AuthenticationExceptions and are not retried.
        rdagService.accept(dtad, authTask);
    }

    /**
     * A DTAD that has a timestamp is accepted. Otherwise it fails, with a separate message for an
     * explicit authSuccess of false.
     */
    private void processDtad(AuthenticationTask authTask, CommandDTAD dtad) throws AuthenticationException {
        Optional<Integer> maybeRdag = Optional.ofNullable(dtad.getTimestamp());
        Optional<Boolean> maybeSuccess = Optional.ofNullable(dtad.getAuthSuccess());

        // The timestamp wins over authSuccess. A DTAD with a timestamp and authSuccess false still
        // goes on to RDAG.
        if (maybeRdag.isPresent()) {
            log.info("[Reminder: {}, CC: {}, SerialId: {}, AccountId: {}], DTAD RDAG command",
                authTask.getReminderIds(), authTask.getCompanyCardNumber(), authTask.getSerialId(),
                authTask.getAccountId());
        } else if (maybeSuccess.isPresent() && !maybeSuccess.get()) {
            log.info("[Reminder: {}, CC: {}, SerialId: {}, AccountId: {}], DTAD authentication failed",
                authTask.getReminderIds(), authTask.getCompanyCardNumber(), authTask.getSerialId(),
                authTask.getAccountId());
            // The task status is updated before the throw, so the failure code is recorded even
            // though the exception ends the flow.
            taskStatusService.updateTaskStatus(TaskStatusFailureCode.DLD_COMMUNICATION_PROBLEM, authTask);
            throw new AuthenticationException(
                AuthenticationMessage.DTAD_WITH_AUTHENTICATION_FAILED.withParams(authTask.getCompanyCardNumber()));
        } else {
            // Reached when there is no timestamp and authSuccess is null or true. For example, a
            // DTAD with timestamp null and authSuccess true is reported as a parsing error.
            taskStatusService.updateTaskStatus(TaskStatusFailureCode.DLD_COMMUNICATION_PROBLEM, authTask);
            throw new AuthenticationException(
                AuthenticationMessage.ERROR_BY_PARSING_DTAD.withParams(authTask.getCompanyCardNumber()));
        }
    }

    private CommandDTAD extractDTAD(Response response) {
        return response.readEntity(CommandDTAD.class);
    }
}
