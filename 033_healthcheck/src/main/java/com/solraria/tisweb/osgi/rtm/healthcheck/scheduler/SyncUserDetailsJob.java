/*
 * Scheduled job that refreshes the sub-account configuration and posts an OSGi event when new
 * sub-account IDs appear. A run does nothing without a token. Otherwise it snapshots the current
 * sub-account IDs, clears the account ID configuration, has UserDetailsUpdateService rebuild it,
 * and compares the resulting IDs with the snapshot. Only IDs added since the snapshot lead to the
 * SUBACCOUNTS_CHANGED event; removals alone do not.
 */
package com.solraria.tisweb.osgi.rtm.healthcheck.scheduler;

import com.solraria.tisweb.osgi.platform.rest.api.TokenService;
import com.solraria.tisweb.osgi.rtm.healthcheck.api.UserDetailsUpdateService;
import com.solraria.tisweb.osgi.rtm.security.api.AccountIdConfiguration;
import com.solraria.tisweb.osgi.rtm.security.api.AccountIdsService;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.karaf.scheduler.Job;
import org.apache.karaf.scheduler.JobContext;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SyncUserDetailsJob implements Job {

	private static final Logger log = LoggerFactory.getLogger(SyncUserDetailsJob.class);

	private final TokenService tokenService;
	private final AccountIdConfiguration accountIdConfiguration;
	private final AccountIdsService accountIdsService;
	private final UserDetailsUpdateService userDetailsUpdateService;
	private final EventAdmin eventAdmin;

	@Override
	public void execute(JobContext context) {

		// StringUtils.isEmpty treats both a null and an empty token as missing.
		if (StringUtils.isEmpty(tokenService.getToken())) {
			log.info("No token present. Not synchronizing user details.");
			return;
		}

		// Taken before synchronizing so the diff compares against the IDs from before this run.
		final List<Integer> oldAccountIds = accountIdsService.getSubAccountIdsAsList();

		log.info("Synchronizing user details...");
		try {
			synchronizeSubaccounts();
		} catch (IOException exc) {
			log.info("Unexpectedly failed to synchronize user details.", exc);
			return;
		}

		final List<Integer> newAccountIds = diffSubaccounts(oldAccountIds);
		if (newAccountIds.isEmpty()) {
			log.info("No new account IDs. Nothing more to do.");
			return;
		}

		emitSubaccountsChanged();
	}

	private void synchronizeSubaccounts() throws IOException {

		// Cleared before updateConfiguration runs. If that call throws, the configuration stays
		// cleared until a later run rebuilds it.
		accountIdConfiguration.clear();

		userDetailsUpdateService.updateConfiguration();
	}

	/**
	 * Returns the IDs in the current list that are missing from the old one, in current order. For
	 * example, old [1,2] and current [2,3] gives [3], while current [1] gives an empty list
	 * because removals are ignored.
	 */
	private List<Integer> diffSubaccounts(final List<Integer> oldAccountIds) {
		final List<Integer> currentAccountIds = accountIdsService.getSubAccountIdsAsList();

		return currentAccountIds.stream()
				// Keep only the current account IDs that are not in the old list of account IDs
				.filter(accountId -> !oldAccountIds.contains(accountId))
				.collect(Collectors.toList());
	}

	private void emitSubaccountsChanged() {
		// The event carries only the topic and an empty property map, so it names no account IDs.
		final Event event = new Event(HealthCheckEventTopic.SUBACCOUNTS_CHANGED.getValue(), Collections.emptyMap());
		// EventAdmin.postEvent delivers asynchronously, so execute returns before any handler
		// runs.
		eventAdmin.postEvent(event);
	}

	public SyncUserDetailsJob(TokenService tokenService, AccountIdConfiguration accountIdConfiguration,
	                          AccountIdsService accountIdsService, UserDetailsUpdateService userDetailsUpdateService,
	                          EventAdmin eventAdmin) {
		this.tokenService = tokenService;
		this.accountIdConfiguration = accountIdConfiguration;
		this.accountIdsService = accountIdsService;
		this.userDetailsUpdateService = userDetailsUpdateService;
		this.eventAdmin = eventAdmin;
	}
}
