/*
 * Wires the healthcheck jobs, handlers and services into one graph over a mocked REST client,
 * scheduler, EventAdmin, security and features service. All parts share a real
 * DefaultAccountIdsService and DefaultServiceIdsService. accounts supplies the main and sub
 * account ids that fill URL placeholders, while serviceIds keeps the service id records that
 * registration and checks produce and later updates read. The tests cover client registration and
 * self-unscheduling, service and card updates, user details sync, token expiry and missing-token
 * handling, and a credentials change, each checked through the REST calls, events and scheduler
 * calls that result.
 */
package com.solraria.tisweb.osgi.rtm.healthcheck;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.inOrder;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.solraria.tisweb.osgi.platform.rest.api.TokenService;
import com.solraria.tisweb.osgi.platform.rest.service.MessageConsumerService;
import com.solraria.tisweb.osgi.rtm.cardterminalcommons.api.CustomerCompanyCardService;
import com.solraria.tisweb.osgi.rtm.cardterminalcommons.api.UpdateCardStatusCommonService;
import com.solraria.tisweb.osgi.rtm.healthcheck.handler.CredentialsUpdateHandler;
import com.solraria.tisweb.osgi.rtm.healthcheck.handler.DefaultClientDataProvider;
import com.solraria.tisweb.osgi.rtm.healthcheck.handler.ServiceUpdateHandler;
import com.solraria.tisweb.osgi.rtm.healthcheck.handler.TokenExpiryHandler;
import com.solraria.tisweb.osgi.rtm.healthcheck.model.AccountDetailsInfo;
import com.solraria.tisweb.osgi.rtm.healthcheck.model.AdditionalUserDetails;
import com.solraria.tisweb.osgi.rtm.healthcheck.model.CardStatusUpdateDto;
import com.solraria.tisweb.osgi.rtm.healthcheck.model.ClientData;
import com.solraria.tisweb.osgi.rtm.healthcheck.model.GeneralUserDetailsInfo;
import com.solraria.tisweb.osgi.rtm.healthcheck.model.ServiceIds;
import com.solraria.tisweb.osgi.rtm.healthcheck.model.ServiceUpdateDto;
import com.solraria.tisweb.osgi.rtm.healthcheck.model.UserDetailsInfo;
import com.solraria.tisweb.osgi.rtm.healthcheck.scheduler.CardUpdateJob;
import com.solraria.tisweb.osgi.rtm.healthcheck.scheduler.RegisterClientJob;
import com.solraria.tisweb.osgi.rtm.healthcheck.scheduler.RegisterClientScheduler;
import com.solraria.tisweb.osgi.rtm.healthcheck.scheduler.ServiceUpdateJob;
import com.solraria.tisweb.osgi.rtm.healthcheck.scheduler.SyncUserDetailsJob;
import com.solraria.tisweb.osgi.rtm.healthcheck.service.DefaultBackgroundServiceStatusService;
import com.solraria.tisweb.osgi.rtm.healthcheck.service.DefaultClientService;
import com.solraria.tisweb.osgi.rtm.healthcheck.service.DefaultHealthCheckConfigService;
import com.solraria.tisweb.osgi.rtm.healthcheck.service.DefaultServiceIdsService;
import com.solraria.tisweb.osgi.rtm.healthcheck.service.DefaultUserDetailsUpdateService;
import com.solraria.tisweb.osgi.rtm.healthcheck.service.HealthCheckCardStatusService;
import com.solraria.tisweb.osgi.rtm.healthcheck.util.ClientVersionService;
import com.solraria.tisweb.osgi.rtm.security.api.AccountIdConfiguration;
import com.solraria.tisweb.osgi.rtm.security.api.SecurityService;
import com.solraria.tisweb.osgi.rtm.security.service.DefaultAccountIdsService;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.Response;

import org.apache.karaf.features.Feature;
import org.apache.karaf.features.FeaturesService;
import org.apache.karaf.scheduler.ScheduleOptions;
import org.apache.karaf.scheduler.Scheduler;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.mockito.InOrder;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;

/**
 * The 033 jobs and handlers wired as in its Blueprint, against a test double of the REST client.
 */
class HealthCheckJobsTest {

    /**
     * The name the registration job must unschedule: the mocked bundle's symbolic name and version
     * and the job class name, joined by colons.
     */
    private static final String JOB = "healthcheck:2.0.0:com.solraria.tisweb.osgi.rtm.healthcheck.scheduler.RegisterClientJob";

    private final MessageConsumerService rest = mock(MessageConsumerService.class);
    private final SecurityService security = mock(SecurityService.class);
    private final AccountIdConfiguration accountIdConfiguration = mock(AccountIdConfiguration.class);
    private final Scheduler scheduler = mock(Scheduler.class);
    private final EventAdmin eventAdmin = mock(EventAdmin.class);
    private final UpdateCardStatusCommonService cards = mock(UpdateCardStatusCommonService.class);
    private final CustomerCompanyCardService customerCards = mock(CustomerCompanyCardService.class);
    private final DefaultAccountIdsService accounts = new DefaultAccountIdsService();
    /**
     * The URLs are the ones the tests stub: cards PUT, clients POST, service check GET with two
     * placeholders, expired PUT, services PUT, then user details and sub-accounts GETs; the three
     * cron strings sit between them.
     */
    private final DefaultHealthCheckConfigService config = new DefaultHealthCheckConfigService("http://h/cards", "http://h/clients",
            "http://h/services?accountIds={accountIds}&hostName={hostName}", "http://h/expired", "http://h/services",
            "0/30 * * * * ?", "0/20 * * * * ?", "0 0/5 * * * ?", "http://h/user-details", "http://h/sub-accounts");
    private final DefaultServiceIdsService serviceIds = new DefaultServiceIdsService();
    private DefaultClientService clientService;
    private ServiceUpdateHandler serviceUpdateHandler;
    private DefaultUserDetailsUpdateService userDetails;
    private RegisterClientJob registerJob;
    private RegisterClientScheduler registerScheduler;
    private HealthCheckCardStatusService cardStatusService;

    @BeforeEach
    void wire() throws Exception {
        FeaturesService features = mock(FeaturesService.class);
        Feature feature = mock(Feature.class);
        // The client version comes from the rtm-client feature, "2.0.0", and the service update
        // must send it.
        when(features.getFeature("rtm-client")).thenReturn(feature);
        when(feature.getVersion()).thenReturn("2.0.0");
        Bundle bundle = mock(Bundle.class);
        when(bundle.getSymbolicName()).thenReturn("healthcheck");
        when(bundle.getVersion()).thenReturn(new Version("2.0.0"));
        ScheduleOptions options = mock(ScheduleOptions.class);
        // Each builder call returns the same options mock, so any chain of EXPR, config and name
        // calls works.
        when(scheduler.EXPR(anyString())).thenReturn(options);
        when(options.config(any())).thenReturn(options);
        when(options.name(anyString())).thenReturn(options);
        // The host name appears in the registration data, the service check URL and the card
        // update. The account, user and password are used for re-login.
        when(security.getHostName()).thenReturn("pc1");
        when(security.getAccount()).thenReturn("demo");
        when(security.getUsername()).thenReturn("admin");
        when(security.getPassword()).thenReturn("secret");

        ClientVersionService version = new ClientVersionService(features);
        serviceUpdateHandler = new ServiceUpdateHandler(config, rest, version, serviceIds);
        userDetails = new DefaultUserDetailsUpdateService(rest, config, accountIdConfiguration, accounts);
        // The client service and the card status service share accounts and serviceIds, so what
        // registration stores is what the card update reads.
        clientService = new DefaultClientService(new DefaultClientDataProvider(security, version), rest, config, userDetails,
                security, serviceIds, serviceUpdateHandler, accounts);
        registerJob = new RegisterClientJob(clientService, serviceIds, scheduler, bundle);
        registerScheduler = new RegisterClientScheduler(scheduler, registerJob, config);
        cardStatusService = new HealthCheckCardStatusService(rest, config, security, cards, customerCards,
                new DefaultBackgroundServiceStatusService(serviceIds, clientService), accounts);
    }

    private static Response reply(int status, Object entity) {
        Response response = mock(Response.class);
        when(response.getStatus()).thenReturn(status);
        when(response.readEntity(any(GenericType.class))).thenReturn(entity);
        // Both readEntity overloads are stubbed, so services reading by Class and those reading by
        // GenericType get the same entity.
        when(response.readEntity(any(Class.class))).thenReturn(entity);
        return response;
    }

    /**
     * Sets the main id and the varargs sub ids on the shared accounts holder.
     */
    private void account(int id, Integer... subAccounts) {
        accounts.setAccountId(id);
        accounts.setSubAccountIds(subAccounts);
    }

    @Test
    void registrationRegistersMissingAccountsThenUnschedulesItself() {
        account(7, 8);
        // The check for "8,7" lists only account 8, so registration must POST for account 7 alone.
        when(rest.makeJsonGetRequest("http://h/services?accountIds=8,7&hostName=pc1"))
                .thenAnswer(call -> Optional.of(reply(200, List.of(new ServiceIds(1, 8, true)))));
        when(rest.makeJsonPostRequest(eq("http://h/clients"), any()))
                .thenAnswer(call -> Optional.of(reply(200, List.of(new ServiceIds(2, 7, true)))));
        // Service PUTs succeed as well.
        when(rest.makeJsonPutRequest(eq("http://h/services"), any())).thenAnswer(call -> Optional.of(reply(200, null)));

        registerJob.execute(null);

        ArgumentCaptor<ClientData> registration = ArgumentCaptor.forClass(ClientData.class);
        verify(rest).makeJsonPostRequest(eq("http://h/clients"), registration.capture());
        assertEquals(List.of(7), registration.getValue().getAccountIds());
        assertEquals("pc1", registration.getValue().getHostName());
        // Once every account is registered, the job removes its own schedule under the JOB name.
        verify(scheduler).unschedule(JOB);
        // serviceIds ends with the checked record (id 1) followed by the newly registered one (id
        // 2).
        assertEquals(List.of(1, 2), serviceIds.getServiceIds().stream().map(ServiceIds::getAuthServiceId).toList());
    }

    @Test
    void registrationStaysScheduledWhileTheCheckFails() {
        account(7);
        // An empty reply counts as a failed check: the job must neither POST nor unschedule, so it
        // runs again next time.
        when(rest.makeJsonGetRequest(anyString())).thenReturn(Optional.empty());

        registerJob.execute(null);

        verify(scheduler, never()).unschedule(anyString());
        verify(rest, never()).makeJsonPostRequest(anyString(), any());
    }

    @Test
    void serviceUpdateSendsTheServiceIdsWithTheClientVersion() {
        // Seeds ids 4 and 5; the update job must PUT exactly these together with the client
        // version.
        serviceIds.update(List.of(new ServiceIds(4, 7, true), new ServiceIds(5, 8, true)));
        when(rest.makeJsonPutRequest(eq("http://h/services"), any())).thenAnswer(call -> Optional.of(reply(200, null)));

        new ServiceUpdateJob(serviceUpdateHandler).execute(null);

        ArgumentCaptor<ServiceUpdateDto> update = ArgumentCaptor.forClass(ServiceUpdateDto.class);
        verify(rest).makeJsonPutRequest(eq("http://h/services"), update.capture());
        assertEquals(List.of(4, 5), update.getValue().getServiceIds());
        assertEquals("2.0.0", update.getValue().getVersion());
    }

    @Test
    void cardUpdateSendsConnectedCardsPerAccountOnlyWhenServicesAreOnline() {
        account(7);
        serviceIds.update(List.of(new ServiceIds(4, 7, true)));
        // No sub-accounts, so the placeholder becomes just "7"; the service is reported active.
        when(rest.makeJsonGetRequest("http://h/services?accountIds=7&hostName=pc1"))
                .thenAnswer(call -> Optional.of(reply(200, List.of(new ServiceIds(4, 7, true)))));
        when(cards.getAllConnectedCards()).thenReturn(List.of("AA01"));
        // The per-account map from the customer card service is sent unchanged in the card update.
        when(customerCards.apply(List.of("AA01"))).thenReturn(Map.of(7, List.of("AA01")));

        new CardUpdateJob(cardStatusService).execute(null);

        ArgumentCaptor<CardStatusUpdateDto> update = ArgumentCaptor.forClass(CardStatusUpdateDto.class);
        verify(rest).makeJsonPutRequest(eq("http://h/cards"), update.capture());
        assertEquals(Map.of(7, List.of("AA01")), update.getValue().getRelatedAccountIdWithCardNumber());
        assertEquals("pc1", update.getValue().getHostname());

        // The second run sees the service inactive. customerCards.apply is verified only once
        // overall, so this run must stop before fetching cards.
        when(rest.makeJsonGetRequest("http://h/services?accountIds=7&hostName=pc1"))
                .thenAnswer(call -> Optional.of(reply(200, List.of(new ServiceIds(4, 7, false)))));
        new CardUpdateJob(cardStatusService).execute(null);
        verify(customerCards).apply(any());
    }

    @Test
    void userDetailsSyncStoresTheAccountsAndPostsNewSubAccounts() throws Exception {
        TokenService tokens = mock(TokenService.class);
        when(tokens.getToken()).thenReturn("t0k3n");
        // The sync job gets its token from TokenService, while the REST client reports the same
        // value.
        when(rest.getToken()).thenReturn("t0k3n");
        UserDetailsInfo info = new UserDetailsInfo();
        info.setAccountID(7);
        GeneralUserDetailsInfo general = new GeneralUserDetailsInfo();
        general.setUserDetails(info);
        AccountDetailsInfo sub = new AccountDetailsInfo();
        sub.setAccountId(8);
        when(rest.makeJsonGetRequest("http://h/user-details")).thenAnswer(call -> Optional.of(reply(200, general)));
        // Sub-accounts come from a separate GET, wrapped in AdditionalUserDetails.
        when(rest.makeJsonGetRequest("http://h/sub-accounts")).thenAnswer(call -> Optional.of(reply(200, new AdditionalUserDetails(List.of(sub)))));

        new SyncUserDetailsJob(tokens, accountIdConfiguration, accounts, userDetails, eventAdmin).execute(null);

        // The account configuration must be cleared before being refilled with main 7 and
        // sub-account list [8].
        InOrder order = inOrder(accountIdConfiguration);
        order.verify(accountIdConfiguration).clear();
        order.verify(accountIdConfiguration).update(7, List.of(8));
        assertEquals(7, accounts.getAccountId());
        ArgumentCaptor<Event> event = ArgumentCaptor.forClass(Event.class);
        verify(eventAdmin).postEvent(event.capture());
        // The sync posts subaccountsChanged; accounts started empty, so sub-account 8 is new.
        assertEquals("subaccountsChanged", event.getValue().getTopic());
    }

    @Test
    void expiredTokenMarksServicesExpiredThenLogsInAgain() {
        serviceIds.update(List.of(new ServiceIds(4, 7, true)));
        // The token is invalid and the stored token is empty.
        when(rest.isTokenValid()).thenReturn(false);
        when(rest.getToken()).thenReturn("");
        TokenExpiryHandler handler = new TokenExpiryHandler(clientService);

        handler.handleEvent(new Event("tokenExpired", Map.of()));

        InOrder order = inOrder(rest);
        // The expired services are reported first, with basic authorization as user "client", then
        // a fresh login uses the security credentials; the InOrder checks that order.
        order.verify(rest).makeJsonPutRequestWithBasicAuthorization(eq("http://h/expired"), eq(List.of(4)), eq("client"), anyString());
        order.verify(rest).fetchAndSaveToken("demo", "admin", "secret");
    }

    @Test
    void missingTokenOnlyLogsInWhenTheTokenIsNotValid() throws Exception {
        TokenExpiryHandler handler = new TokenExpiryHandler(clientService);
        when(rest.isTokenValid()).thenReturn(true);
        // With a valid token, tokenMissing triggers no login.
        handler.handleEvent(new Event("tokenMissing", Map.of()));
        verify(rest, never()).fetchAndSaveToken(any(), any(), any());

        when(rest.isTokenValid()).thenReturn(false);
        handler.handleEvent(new Event("tokenMissing", Map.of()));
        // With an invalid token the token is reset and fetched again. Unlike tokenExpired, no
        // expired-services report is sent.
        verify(rest).resetToken();
        verify(rest).fetchAndSaveToken("demo", "admin", "secret");
        verify(rest, never()).makeJsonPutRequestWithBasicAuthorization(any(), any(), any(), any());
    }

    @Test
    void changedCredentialsDropTokenAndAccountsAndScheduleRegistrationAgain() throws Exception {
        new CredentialsUpdateHandler(registerScheduler, accountIdConfiguration, rest)
                .handleEvent(new Event("credentialsUpdated", Map.of()));

        verify(rest).resetToken();
        verify(accountIdConfiguration).clear();
        // The same registerJob instance must be scheduled again so registration repeats under the
        // new credentials.
        verify(scheduler).schedule(eq(registerJob), any());
        assertTrue(serviceIds.getServiceIds().isEmpty());
    }
}
