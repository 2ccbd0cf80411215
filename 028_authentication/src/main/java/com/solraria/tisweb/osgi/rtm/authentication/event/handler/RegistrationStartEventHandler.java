/*
 * Expands a start-registration event into one registration task per pair of device serial id and
 * card id, then hands the whole list to the dispatcher service. Unlike the authentication
 * handlers, nothing here is caught, so any exception leaves handleEvent.
 */
package com.solraria.tisweb.osgi.rtm.authentication.event.handler;

import com.solraria.tisweb.osgi.platform.eventmanager.api.DeclarativeEventHandler;
import com.solraria.tisweb.osgi.rtm.authentication.api.AuthenticationTask;
import com.solraria.tisweb.osgi.rtm.authentication.enums.AuthenticationEventProperty;
import com.solraria.tisweb.osgi.rtm.authentication.enums.AuthenticationEventTopic;
import com.solraria.tisweb.osgi.rtm.authentication.event.EventAccessUtils;
import com.solraria.tisweb.osgi.rtm.authentication.model.RegistrationData;
import com.solraria.tisweb.osgi.rtm.authentication.model.RegistrationTask;
import com.solraria.tisweb.osgi.rtm.authentication.service.AuthenticationDispatcherService;
import com.solraria.tisweb.osgi.rtm.security.api.AccountIdsService;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.osgi.service.event.Event;

/**
 * Event Handler to start the registration process.
 *
 */
public class RegistrationStartEventHandler implements DeclarativeEventHandler {

    private static final List<String> TOPICS = Collections.singletonList(AuthenticationEventTopic.START_REGISTRATION.getTopic());

    @Override
    public List<String> getTopics() {
        return TOPICS;
    }

    @Override
    public void handleEvent(final Event event) {
        EventAccessUtils.validateTopic(event, AuthenticationEventTopic.START_REGISTRATION);

        // Both lists are read directly rather than through EventAccessUtils, so there is no
        // presence or element-type check. The casts are unchecked, and an absent property yields
        // null, so the stream call below then throws NullPointerException. A non-String element
        // fails only when that element is used.
        final List<String> serialIds = (List<String>) event.getProperty(AuthenticationEventProperty.DLD_SERIAL_ID.getName());
        final List<String> cards = (List<String>) event.getProperty(AuthenticationEventProperty.CARD_ID_TO_REGISTER.getName());

        // Serial ids form the outer loop. For example, serials [s1, s2] and cards [c1, c2, c3]
        // give six tasks ordered (s1,c1), (s1,c2), (s1,c3), (s2,c1) and so on, and getAccountId is
        // called once per task. An empty list on either side yields an empty task list, which is
        // still passed on.
        final List<AuthenticationTask> authTasks = serialIds.stream().flatMap(
                serialId -> cards.stream().map(
                        (final String card) -> new RegistrationTask(
                                RegistrationData.createNewRegisterDetails(
                                        card,
                                        serialId,
                                        accountIdsService.getAccountId()
                                )
                        )
                )
        ).collect(Collectors.toList());

        service.updateAuthenticationTasks(authTasks);
    }

    private final AuthenticationDispatcherService service;

    private final AccountIdsService accountIdsService;

    public RegistrationStartEventHandler(
            final AuthenticationDispatcherService service,
            final AccountIdsService accountIdsService
    ) {
        this.service = service;
        this.accountIdsService = accountIdsService;
    }
}
