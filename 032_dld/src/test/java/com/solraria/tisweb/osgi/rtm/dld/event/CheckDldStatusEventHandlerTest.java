/*
 * Runs CheckDldStatusEventHandler over a real DefaultDldStatusService, with a mocked REST client
 * and EventAdmin and accounts main 7 with subs 8 and 9. The handler is expected to fetch the
 * online DLDs of every account and post one dldStatus event. That event carries their serial ids
 * and passes cardsToRegister through unchanged. No event follows an empty DLD list, and no request
 * is made when the URI lacks its placeholder.
 */
package com.solraria.tisweb.osgi.rtm.dld.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.solraria.tisweb.osgi.platform.rest.service.MessageConsumerService;
import com.solraria.tisweb.osgi.rtm.dld.model.DldDto;
import com.solraria.tisweb.osgi.rtm.dld.service.DefaultDldStatusService;
import com.solraria.tisweb.osgi.rtm.dld.service.DldConfigService;
import com.solraria.tisweb.osgi.rtm.security.service.DefaultAccountIdsService;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.Response;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;

class CheckDldStatusEventHandlerTest {

    private final MessageConsumerService rest = mock(MessageConsumerService.class);
    private final EventAdmin eventAdmin = mock(EventAdmin.class);
    private final DldConfigService config = new DldConfigService();
    private final CheckDldStatusEventHandler handler = new CheckDldStatusEventHandler(
            new DefaultDldStatusService(config, rest, new DefaultAccountIdsService(7, new Integer[] {8, 9})), eventAdmin);

    private static Response reply(int status, Object entity) {
        Response response = mock(Response.class);
        when(response.getStatus()).thenReturn(status);
        when(response.readEntity(any(GenericType.class))).thenReturn(entity);
        return response;
    }

    @Test
    void onlineDldsOfAllAccountsArePostedWithTheCardsToRegister() {
        config.setOnlineDldUri("http://b/dlds?accountIds={accountIds}");
        // The placeholder becomes the sub-account ids then the main id: "8,9,7".
        when(rest.makeJsonGetRequest("http://b/dlds?accountIds=8,9,7"))
                .thenAnswer(call -> Optional.of(reply(200, List.of(new DldDto(7, "D1"), new DldDto(9, "D2")))));

        handler.handleEvent(new Event("checkDldStatus", Map.of("cardsToRegister", List.of("AA01"))));

        ArgumentCaptor<Event> event = ArgumentCaptor.forClass(Event.class);
        verify(eventAdmin).postEvent(event.capture());
        assertEquals("dldStatus", event.getValue().getTopic());
        // Serials of the DLDs of accounts 7 and 9, in the order the reply lists them.
        assertEquals(List.of("D1", "D2"), event.getValue().getProperty("serialIds"));
        assertEquals(List.of("AA01"), event.getValue().getProperty("cardsToRegister"));
    }

    @Test
    void nothingIsPostedWithoutOnlineDldsOrWithoutThePlaceholder() {
        config.setOnlineDldUri("http://b/dlds?accountIds={accountIds}");
        // An empty DLD list must not lead to an event.
        when(rest.makeJsonGetRequest(any())).thenAnswer(call -> Optional.of(reply(200, List.of())));
        handler.handleEvent(new Event("checkDldStatus", Map.of("cardsToRegister", List.of("AA01"))));

        // Without the {accountIds} placeholder no request is made. The verify below expects
        // exactly one GET overall, the one from the first call.
        config.setOnlineDldUri("http://b/dlds");
        handler.handleEvent(new Event("checkDldStatus", Map.of("cardsToRegister", List.of("AA01"))));

        verify(rest).makeJsonGetRequest(any());
        verify(eventAdmin, never()).postEvent(any());
    }
}
