/*
 * Runs the company card registration stages with real services over a mocked REST client and
 * EventAdmin, accounts being main 7 with sub 8. The register job turns the connected card list
 * into a dummy-card POST and a checkDldStatus event. The DLD-online handler turns a dldStatus
 * event into newRegistrationsReady. The identification handler parses a card identification file,
 * PUTs the card update and posts a diode event whose topic depends on the reply. Posted events are
 * read back by capturing every postEvent call.
 */
package com.solraria.tisweb.osgi.rtm.companycard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.solraria.tisweb.osgi.platform.rest.service.MessageConsumerService;
import com.solraria.tisweb.osgi.rtm.cardterminalcommons.api.UpdateCardStatusCommonService;
import com.solraria.tisweb.osgi.rtm.companycard.event.handler.DldIsOnlineHandler;
import com.solraria.tisweb.osgi.rtm.companycard.event.handler.IdentificationDataIsReadyHandler;
import com.solraria.tisweb.osgi.rtm.companycard.model.CompanyCardDto;
import com.solraria.tisweb.osgi.rtm.companycard.model.NewDummyCardsDto;
import com.solraria.tisweb.osgi.rtm.companycard.model.UpdatableCompanyCardDto;
import com.solraria.tisweb.osgi.rtm.companycard.scheduler.CompanyCardRegisterJob;
import com.solraria.tisweb.osgi.rtm.companycard.service.DefaultCompanyCardConfigService;
import com.solraria.tisweb.osgi.rtm.companycard.service.DefaultCompanyCardDataReader;
import com.solraria.tisweb.osgi.rtm.companycard.service.DefaultCompanyCardEventEmitter;
import com.solraria.tisweb.osgi.rtm.companycard.service.DefaultCompanyCardRegistrationCheckService;
import com.solraria.tisweb.osgi.rtm.companycard.service.DefaultCompanyCardRegistrationService;
import com.solraria.tisweb.osgi.rtm.companycard.service.DefaultDummyCardRegistrationService;
import com.solraria.tisweb.osgi.rtm.healthcheck.api.BackgroundServiceStatusService;
import com.solraria.tisweb.osgi.rtm.security.api.SecurityService;
import com.solraria.tisweb.osgi.rtm.security.service.DefaultAccountIdsService;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.Response;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;

/**
 * The 031 registration job and handlers wired as in its Blueprint, against a REST test double.
 */
class CompanyCardRegistrationTest {

    private final MessageConsumerService rest = mock(MessageConsumerService.class);
    private final EventAdmin eventAdmin = mock(EventAdmin.class);
    private final DefaultCompanyCardConfigService config = new DefaultCompanyCardConfigService();
    private final DefaultCompanyCardEventEmitter emitter = new DefaultCompanyCardEventEmitter(eventAdmin);
    /**
     * Main account 7 and sub-account 8; the registration check treats cards of these accounts as
     * the client's own.
     */
    private final DefaultAccountIdsService accounts = new DefaultAccountIdsService(7, new Integer[] {8});

    @BeforeEach
    void configure() {
        // The group URL is queried with the connected cards, and the base URL receives both the
        // dummy POST and the card update PUT.
        config.setCompanyCardUrl("http://b/company-cards");
        config.setGroupCompanyCardUrl("http://b/company-cards/group");
    }

    /**
     * A reply whose entity is returned for any GenericType read, so each service gets the stubbed
     * list or null.
     */
    private static Response reply(int status, Object entity) {
        Response response = mock(Response.class);
        when(response.getStatus()).thenReturn(status);
        when(response.readEntity(any(GenericType.class))).thenReturn(entity);
        return response;
    }

    private List<Event> postedEvents() {
        ArgumentCaptor<Event> events = ArgumentCaptor.forClass(Event.class);
        // atLeast(0) lets the capture succeed when nothing was posted, so tests can assert an
        // empty list instead of failing the verify.
        verify(eventAdmin, org.mockito.Mockito.atLeast(0)).postEvent(events.capture());
        return events.getAllValues();
    }

    @Test
    void registerJobRegistersUnknownCardsAsDummiesAndAsksForDldsForThemAndOwnDummies() {
        UpdateCardStatusCommonService registry = mock(UpdateCardStatusCommonService.class);
        // AA01 is unknown to the group lookup. AA02 has the placeholder number under sub-account
        // 8, AA03 the placeholder under foreign account 99, and AA04 a real number under account
        // 7.
        when(registry.getAllConnectedCards()).thenReturn(List.of("AA01", "AA02", "AA03", "AA04"));
        when(rest.makeJsonPostRequest(eq("http://b/company-cards/group"), any())).thenAnswer(call -> Optional.of(reply(200, List.of(
                new CompanyCardDto(8, "New Company Card", "AA02"),
                new CompanyCardDto(99, "New Company Card", "AA03"),
                new CompanyCardDto(7, "C000000000000004", "AA04")))));
        // The dummy POST is accepted with status 200 and no body.
        when(rest.makeJsonPostRequest(eq("http://b/company-cards"), any())).thenAnswer(call -> Optional.of(reply(200, null)));
        BackgroundServiceStatusService services = mock(BackgroundServiceStatusService.class);
        // Both status flags are handed to the dummy registration service and set true here.
        when(services.areServicesRegistered()).thenReturn(true);
        when(services.areServicesOnline()).thenReturn(true);
        SecurityService security = mock(SecurityService.class);
        when(security.getHostName()).thenReturn("pc1");

        new CompanyCardRegisterJob(registry, emitter,
                new DefaultDummyCardRegistrationService(rest, security, config, accounts, services),
                new DefaultCompanyCardRegistrationCheckService(config, rest, accounts)).execute(null);

        ArgumentCaptor<Object> dummies = ArgumentCaptor.forClass(Object.class);
        // Exactly one POST goes to the base URL, and it carries only AA01, the card the lookup did
        // not return.
        verify(rest).makeJsonPostRequest(eq("http://b/company-cards"), dummies.capture());
        NewDummyCardsDto dto = (NewDummyCardsDto) dummies.getValue();
        assertEquals(List.of("AA01"), dto.getCardExtendedSerialNumbers());
        assertEquals(7, dto.getAccountId());
        // The host computer is taken from SecurityService.
        assertEquals("pc1", dto.getHostComputer());
        Event check = postedEvents().get(0);
        assertEquals("checkDldStatus", check.getTopic());
        // cardsToRegister holds the new dummy AA01 plus AA02, a placeholder card of an own
        // account. AA03 belongs to an account outside 7 and 8, and AA04 already has a real number.
        // Sorted because order is not asserted.
        assertEquals(List.of("AA01", "AA02"), ((List<?>) check.getProperty("cardsToRegister")).stream().sorted().toList());
    }

    @Test
    void onlineDldsStartTheRegistrations() {
        // The handler reposts serialIds and cardsToRegister unchanged under a new topic.
        new DldIsOnlineHandler(emitter).handleEvent(new Event("dldStatus",
                Map.of("serialIds", List.of("D1"), "cardsToRegister", List.of("AA01"))));

        Event start = postedEvents().get(0);
        assertEquals("newRegistrationsReady", start.getTopic());
        assertEquals(List.of("D1"), start.getProperty("serialIds"));
        assertEquals(List.of("AA01"), start.getProperty("cardsToRegister"));
    }

    private IdentificationDataIsReadyHandler identificationHandler() {
        // Builds the chain handler, data reader, registration service, then REST client and
        // emitter, as wired in production.
        return new IdentificationDataIsReadyHandler(new DefaultCompanyCardDataReader(
                new DefaultCompanyCardRegistrationService(config, rest, emitter)));
    }

    /**
     * Byte 0 holds the member state, bytes 1 to 16 the ASCII card number, and bytes 61 to 64 the
     * expiry in seconds. Byte length-2 holds 0x90, and the final byte stays 0, so the data ends in
     * 0x90 0x00.
     */
    private static byte[] identificationFile(int length) {
        byte[] data = new byte[length];
        data[0] = 0x1A;
        System.arraycopy("C000000000000001".getBytes(StandardCharsets.US_ASCII), 0, data, 1, 16);
        long expiry = 1893456000L; // 2030-01-01T00:00:00Z
        // Big-endian: for i 0 the shift is 24, so the most significant byte lands at offset 61,
        // and for i 3 the shift is 0, putting the least significant at 64.
        for (int i = 0; i < 4; i++) {
            data[61 + i] = (byte) (expiry >> (24 - 8 * i));
        }
        data[length - 2] = (byte) 0x90;
        return data;
    }

    @Test
    void identificationFileOfSixtySevenBytesUpdatesTheCardAndTurnsTheDiodeGreen() {
        // The card update PUT is accepted with status 200.
        when(rest.makeJsonPutRequest(eq("http://b/company-cards"), any())).thenAnswer(call -> Optional.of(reply(200, null)));

        identificationHandler().handleEvent(new Event("identificationFileIsReadyToProcess",
                Map.of("cardId", "AA01", "identificationData", identificationFile(67))));

        ArgumentCaptor<Object> body = ArgumentCaptor.forClass(Object.class);
        verify(rest).makeJsonPutRequest(eq("http://b/company-cards"), body.capture());
        UpdatableCompanyCardDto card = (UpdatableCompanyCardDto) body.getValue();
        assertEquals("C000000000000001", card.getCompanyCardNumber());
        assertEquals("AA01", card.getCompanyCardSerialNumber());
        // The member state byte 0x1A is expected back as the lower-case hex string "1a".
        assertEquals("1a", card.getMemberStateCode());
        // The expected expiry is one hour (3600 s) before the seconds written into the file,
        // converted to milliseconds.
        assertEquals((1893456000L - 3600) * 1000, card.getExpiryDate().getTime());
        Event diode = postedEvents().get(0);
        // A successful update turns the diode green for the same card serial.
        assertEquals("diodeGreen", diode.getTopic());
        assertEquals("AA01", diode.getProperty("extendedSerialNumber"));
    }

    @Test
    void identificationDataOfAnyOtherLengthIsRejected() {
        // Same layout one byte shorter: the handler must drop it before any REST call or event.
        identificationHandler().handleEvent(new Event("identificationFileIsReadyToProcess",
                Map.of("cardId", "AA01", "identificationData", identificationFile(66))));

        verify(rest, never()).makeJsonPutRequest(any(), any());
        assertTrue(postedEvents().isEmpty());
    }

    @Test
    void aRejectedCardUpdateTurnsTheDiodeOff() {
        // A 404 reply to the update is expected to turn the diode off instead of green.
        when(rest.makeJsonPutRequest(eq("http://b/company-cards"), any())).thenAnswer(call -> Optional.of(reply(404, null)));

        identificationHandler().handleEvent(new Event("identificationFileIsReadyToProcess",
                Map.of("cardId", "AA01", "identificationData", identificationFile(67))));

        assertEquals("diodeOff", postedEvents().get(0).getTopic());
    }
}
