package com.solraria.tisweb.osgi.rtm.authentication.service;

import com.solraria.tisweb.osgi.platform.rest.service.MessageConsumerService;
import com.solraria.tisweb.osgi.rtm.authentication.api.AuthenticationTask;
import com.solraria.tisweb.osgi.rtm.authentication.enums.TaskStatusFailureCode;
import com.solraria.tisweb.osgi.rtm.authentication.exception.AuthenticationException;
import com.solraria.tisweb.osgi.rtm.authentication.factory.AuthenticationTaskDataFactory;

import java.util.List;
import java.util.Optional;

import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reports a task failure code to DLD by substituting the code into the configured task status URI.
 */
public class TaskStatusService {

    private static final Logger log = LoggerFactory.getLogger(TaskStatusService.class);
    /**
     * Placeholder in the configured URI that is replaced by the numeric error code. For example,
     * ".../status/{errorCode}" with code 3 becomes ".../status/3".
     */
    private static final String TASK_STATUS_PATTERN = "{errorCode}";

    private final MessageConsumerService messageConsumerService;
    private final ConfigService configService;
    private final AuthenticationErrorResponseService errorResponseService;

    public TaskStatusService(MessageConsumerService messageConsumerService, ConfigService configService,
        AuthenticationErrorResponseService errorResponseService) {
        this.messageConsumerService = messageConsumerService;
        this.configService = configService;
        this.errorResponseService = errorResponseService;
    }

    /**
     * Performs a HTTP PUT call on a DLD controller for a specific {@link TaskStatusFailureCode}. The error code of
     * this failure code is put into the task status URI, and the task data is sent as the request body.
     *
     * @param taskStatusFailureCode {@link TaskStatusFailureCode}
     * @param taskData {@link AuthenticationTask}
     *
     * @throws AuthenticationException
     */
    public void updateTaskStatus(TaskStatusFailureCode taskStatusFailureCode, AuthenticationTask taskData)
        throws AuthenticationException {

        // Tasks without reminder IDs make no call. A null list would throw NullPointerException.
        if (hasNoReminderIds(taskData)) {
            log.info("Task {} has no reminder IDs. No task status to update.", taskData);
            return;
        }

        short errorCode = taskStatusFailureCode.getErrorCode();

        Optional<Response> maybeResponse =
            messageConsumerService.makeJsonPutRequest(getTaskStatusUri(errorCode),
                AuthenticationTaskDataFactory.buildAuthTaskData(taskData, taskData.getAccountId()));

        // With no response the method returns quietly. No exception is thrown and nothing is
        // logged.
        if (!maybeResponse.isPresent()) {
            // No response
            return;
        }

        Response response = maybeResponse.get();
        // The error handler is called for a non-200 status. If it does not throw, the "Updated"
        // log line below still runs.
        if (response.getStatus() != Response.Status.OK.getStatusCode()) {
            errorResponseService.handleErrorResponse(response, taskData.getCompanyCardNumber());
        }
        log.info("Updated task status with id: {} with code: {}", taskData.getReminderIds(), errorCode);
    }

    /**
     * Checks whether the task has no reminder IDs.
     *
     * @param taskData {@link AuthenticationTask}
     * @return True if the reminder IDs list is empty, otherwise False
     */
    private boolean hasNoReminderIds(AuthenticationTask taskData) {
        List<String> reminderIds = taskData.getReminderIds();
        return reminderIds.isEmpty();
    }

    /**
     * Returns the DLD's put method URI with the task status code set in it.
     *
     * @param errorCode The error code
     * @return String
     */
    private String getTaskStatusUri(int errorCode) {
        String urlPattern = configService.getTaskStatusUri();
        validateUrlPattern(urlPattern);

        return urlPattern.replace(TASK_STATUS_PATTERN, String.valueOf(errorCode));
    }

    private void validateUrlPattern(String urlPattern) {
        // A pattern without the placeholder is only logged. The replace call then returns the URI
        // unchanged, so the error code is not sent.
        if (!urlPattern.contains(TASK_STATUS_PATTERN)) {
            log.error(
                "URL pattern {} does not contain {} as a substring -- cannot substitute task status.",
                urlPattern, TASK_STATUS_PATTERN);
        }
    }
}
