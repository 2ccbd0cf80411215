/*
 * Unit tests of the card terminal commons services, each built directly on mocks or lambdas. They
 * cover the registry that keeps card keys per device type, and the composite services that route
 * per-card calls and combine connection status over several devices. They also cover the customer
 * card service: it fetches the available company cards for the main and sub accounts, keeps only
 * the inserted ones grouped by account, and posts a health-check event for an expired card. The
 * last test covers its empty results.
 */
package com.solraria.tisweb.osgi.rtm.cardterminalcommons.service;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.solraria.tisweb.osgi.platform.rest.service.MessageConsumerService;
import com.solraria.tisweb.osgi.rtm.cardterminalcommons.api.CardDataService;
import com.solraria.tisweb.osgi.rtm.cardterminalcommons.api.CardDeviceConnectionStatusService;
import com.solraria.tisweb.osgi.rtm.cardterminalcommons.exception.CardNotFoundException;
import com.solraria.tisweb.osgi.rtm.cardterminalcommons.model.DeviceType;
import com.solraria.tisweb.osgi.rtm.cardterminalcommons.model.NewCompanyCardDto;
import com.solraria.tisweb.osgi.rtm.security.api.AccountIdsService;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Vector;

import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.Response;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;

class CardTerminalCommonsTest {

    @Test
    void registryKeepsEachCardUnderTheDeviceItWasLastConnectedTo() {
        DefaultUpdateCardStatusCommonService registry = new DefaultUpdateCardStatusCommonService();
        registry.updateCardConnected("A1", DeviceType.CARD_READER);
        registry.updateCardConnected("B2", DeviceType.CARD_READER);
        // A1 moves from the reader to the other device; the registry keeps only the most recent
        // device for a key.
        registry.updateCardConnected("A1", DeviceType.LISLE_DEVICE);
        // This disconnect names the old device, so it must leave A1 in place.
        registry.updateCardDisconnected("A1", DeviceType.CARD_READER);

        // Sorted because the test does not depend on the order the registry returns.
        assertEquals(List.of("A1", "B2"), registry.getAllConnectedCards().stream().sorted().toList());

        // A disconnect naming the current device removes the key.
        registry.updateCardDisconnected("A1", DeviceType.LISLE_DEVICE);
        assertEquals(List.of("B2"), registry.getAllConnectedCards());
    }

    @Test
    void compositeSendsEachCallToTheDeviceHoldingTheCard() throws Exception {
        CardDataService reader = mock(CardDataService.class);
        CardDataService lisle = mock(CardDataService.class);
        // Only the lisle mock claims A1; the reader mock answers false by default.
        when(lisle.isCardPresentInDevice("A1")).thenReturn(true);
        // Stubbed with a fresh array of equal content. Mockito compares array arguments by
        // content, so the composite's call below matches.
        when(lisle.sendCommandToDevice("A1", new byte[] {0, (byte) 0x84, 0, 0, 8})).thenReturn(new byte[] {(byte) 0x90, 0});
        // The composite must route each per-card call to the device whose isCardPresentInDevice is
        // true for that key.
        CompositeCardDataService composite = new CompositeCardDataService(List.of(reader, lisle));

        assertArrayEquals(new byte[] {(byte) 0x90, 0}, composite.sendCommandToDevice("A1", new byte[] {0, (byte) 0x84, 0, 0, 8}));
        composite.clearCardState("A1");

        verify(lisle).clearCardState("A1");
        verify(reader, never()).sendCommandToDevice(any(), any());
        verify(reader, never()).clearCardState(any());
        // No device holds B2, so readATR must throw CardNotFoundException rather than return a
        // value.
        assertThrows(CardNotFoundException.class, () -> composite.readATR("B2"));
    }

    @Test
    void compositeStatusIsConnectedWhenAnyDeviceIs() {
        // The status interface is functional, so plain lambdas serve as device services.
        CardDeviceConnectionStatusService none = () -> false;
        CardDeviceConnectionStatusService one = () -> true;

        assertTrue(new CompositeCardDeviceStatusService(List.of(none, one)).isAnyDeviceConnected());
        // The composite reports true as soon as any one device does, and false when none does.
        assertFalse(new CompositeCardDeviceStatusService(List.of(none)).isAnyDeviceConnected());
    }

    @Test
    void customerCardsAreTheAvailableOnesAndAnExpiredCardFlashesRedUnderItsSerial() {
        MessageConsumerService consumer = mock(MessageConsumerService.class);
        EventAdmin eventAdmin = mock(EventAdmin.class);
        AccountIdsService accounts = mock(AccountIdsService.class);
        // Main account 7 with sub-account 8; the service builds the URL from both.
        when(accounts.getAccountId()).thenReturn(7);
        when(accounts.getSubAccountIdsAsList()).thenReturn(new Vector<>(List.of(8)));
        CardTerminalsConfigService config = new CardTerminalsConfigService();
        // The {accountIds} placeholder is expected to become the sub-account ids followed by the
        // main id, "8,7" here.
        config.setAvailableCompanyCardsUrl("http://localhost/cards?ids={accountIds}");
        Response response = mock(Response.class);
        when(response.getStatus()).thenReturn(200);
        // Dates are relative to now, so the expired and valid cards keep their status whenever the
        // test runs.
        Date past = Date.from(Instant.now().minus(1, ChronoUnit.DAYS));
        Date future = Date.from(Instant.now().plus(100, ChronoUnit.DAYS));
        // AA01 is expired under account 7, AA02 is valid but not inserted, and AA03 is expired
        // under account 8 with the "New Company Card" number.
        when(response.readEntity(any(GenericType.class))).thenReturn(new ArrayList<>(List.of(
                new NewCompanyCardDto(7, "pc", "C000001", "AA01", past),
                new NewCompanyCardDto(7, "pc", "C000002", "AA02", future),
                new NewCompanyCardDto(8, "pc", "New Company Card", "AA03", past))));
        when(consumer.makeJsonGetRequest("http://localhost/cards?ids=8,7")).thenReturn(Optional.of(response));
        DefaultCustomerCompanyCardService service = new DefaultCustomerCompanyCardService(
                new DefaultCompanyCardService(config, consumer), new DefaultHealthCheckEventEmitter(eventAdmin), accounts);

        // Only the inserted serials are passed, so AA02 cannot appear in the result.
        Map<Integer, List<String>> result = service.apply(List.of("AA01", "AA03"));

        // Serials are grouped by account id. AA03 is kept despite its past date.
        assertEquals(Map.of(7, List.of("AA01"), 8, List.of("AA03")), result);
        ArgumentCaptor<Event> event = ArgumentCaptor.forClass(Event.class);
        // Exactly one event is expected, so AA03, though expired, raises none. Only AA01 with a
        // real card number flashes.
        verify(eventAdmin).postEvent(event.capture());
        assertEquals("diodeFlashingRed", event.getValue().getTopic());
        assertEquals("AA01", event.getValue().getProperty("extendedSerialNumber"));
    }

    @Test
    void noCustomerCardsWithoutAccountOrOnAFailedRequest() {
        MessageConsumerService consumer = mock(MessageConsumerService.class);
        AccountIdsService accounts = mock(AccountIdsService.class);
        CardTerminalsConfigService config = new CardTerminalsConfigService();
        config.setAvailableCompanyCardsUrl("http://localhost/cards?ids={accountIds}");
        DefaultCustomerCompanyCardService service = new DefaultCustomerCompanyCardService(
                new DefaultCompanyCardService(config, consumer), mock(DefaultHealthCheckEventEmitter.class), accounts);
        // With no account present the result is an empty map.
        when(accounts.accountNotPresent()).thenReturn(true);
        assertTrue(service.apply(List.of("AA01")).isEmpty());

        when(accounts.accountNotPresent()).thenReturn(false);
        when(accounts.getAccountId()).thenReturn(7);
        // No sub-accounts. A 404 reply on any URL must also give an empty map, not an exception.
        when(accounts.getSubAccountIdsAsList()).thenReturn(new Vector<>());
        Response notFound = mock(Response.class);
        when(notFound.getStatus()).thenReturn(404);
        when(consumer.makeJsonGetRequest(any())).thenReturn(Optional.of(notFound));
        assertTrue(service.apply(List.of("AA01")).isEmpty());
    }
}
