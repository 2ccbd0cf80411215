/*
 * Fetches authentication reminders for a list of account IDs over HTTP and turns them into
 * AuthenticationTask objects. getAuthenticationReminders builds the URL from the configured URI
 * pattern and sends a JSON GET through the message consumer service. It returns an empty list when
 * no response arrives or the status is not 200. Otherwise it reads the body as a list of reminder
 * data and wraps each item in a ReminderTask. The pattern is read from ConfigService on every
 * call, so a setter change takes effect at the next request.
 */
package com.solraria.tisweb.osgi.rtm.reminder.service;

import com.solraria.tisweb.osgi.platform.rest.service.MessageConsumerService;
import com.solraria.tisweb.osgi.rtm.authentication.api.AuthenticationTask;
import com.solraria.tisweb.osgi.rtm.reminder.api.RemindersService;
import com.solraria.tisweb.osgi.rtm.reminder.model.AuthenticationReminderData;
import com.solraria.tisweb.osgi.rtm.reminder.model.ReminderTask;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultRemindersService implements RemindersService {
    private static final Logger log = LoggerFactory.getLogger(DefaultRemindersService.class);

    /**
     * The anonymous subclass keeps the generic element type at runtime, so readEntity can
     * deserialize into List<AuthenticationReminderData>.
     */
    private static final GenericType<List<AuthenticationReminderData>> RESPONSE_TYPE = new GenericType<List<AuthenticationReminderData>>() {
    };
    private static final String ACCOUNT_ID_PATTERN = "{accountIds}";

    private final ConfigService configService;
    private final MessageConsumerService httpService;

    @Override
    public List<AuthenticationTask> getAuthenticationReminders(List<Integer> accountIds) {
        String targetUrl = getReminderServiceUrl(accountIds);
        Optional<Response> response = httpService.makeJsonGetRequest(targetUrl);

        // An empty Optional means no response at all, as distinct from an error status, which is
        // handled below.
        if (!response.isPresent()) {
            log.warn("Did not receive reminders. Internet connection is not available, RTM-ReminderTask Service " +
                    "is offline or the application is not authenticated.");
            return Collections.emptyList();
        }

        if (isNotOk(response.get())) {
            logRequestFailure(response.get());
            return Collections.emptyList();
        }
        return extractReminders(response.get());
    }

    private boolean isNotOk(Response response) {
        // Only exactly 200 passes; other success codes such as 204 count as failures.
        return response.getStatus() != Status.OK.getStatusCode();
    }

    private void logRequestFailure(Response response) {
        Status status = Status.fromStatusCode(response.getStatus());
        // Status codes without a matching enum constant resolve to null
        if (status == null) {
            log.warn("Failed to retrieve the reminders. Status is {}.", response.getStatus());
            return;
        }
        log.warn("Failed to retrieve the reminders. Status is {} {}.",
                status.getStatusCode(), status.getReasonPhrase());
    }

    private String getReminderServiceUrl(List<Integer> accountIds) {
        String urlPattern = configService.getRemindersUri();
        validateUrlPattern(urlPattern);
        // For example, IDs [3, 17] join to "3,17", so a pattern ending in ?ids={accountIds}
        // becomes ?ids=3,17; every occurrence is replaced, and an empty list yields an empty
        // string.
        String params = accountIds.stream().map(String::valueOf).collect(Collectors.joining(","));
        return urlPattern.replace(ACCOUNT_ID_PATTERN, params);
    }

    private void validateUrlPattern(String urlPattern) {
        // A pattern lacking the placeholder is only logged, not rejected, so the request still
        // goes to the unchanged URL.
        if (urlPattern.contains(ACCOUNT_ID_PATTERN)) {
            return;
        }
        log.error("URL pattern {} does not contain {} as a substring -- cannot substitute account ID.",
                urlPattern, ACCOUNT_ID_PATTERN);
    }

    private List<AuthenticationTask> extractReminders(Response response) {
        List<AuthenticationReminderData> allData = response.readEntity(RESPONSE_TYPE);
        return allData.stream().map(this::convert).collect(Collectors.toList());
    }

    private AuthenticationTask convert(AuthenticationReminderData data) {
        return new ReminderTask(data);
    }

    public DefaultRemindersService(ConfigService configService, MessageConsumerService httpService) {
        this.configService = configService;
        this.httpService = httpService;
    }
}
