/*
 * Runnable adapter around one watchdog step that logs any exception instead of letting it leave
 * run.
 */
package com.solraria.tisweb.osgi.platform.watchdog.watchdog;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@RequiredArgsConstructor
@Slf4j
public final class WatchdogTask implements Runnable {
	private final WatchdogService service;
	
	@Override
	public void run() {
		try {
			service.handleStatusChange();
		} catch (Exception exc) {
			log.error("Problem during status check.", exc);
		}
	}
}
