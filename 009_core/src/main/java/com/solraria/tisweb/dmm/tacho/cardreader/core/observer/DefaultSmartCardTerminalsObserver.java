/*
 * Watches the local smart card terminals on a schedule and passes each card insertion or removal
 * to listeners registered per terminal type and state. The constructor builds a
 * TerminalStateEventQueue, starts its dispatching thread, wraps the queue and the terminals in a
 * TerminalObservingTask, and reads the poll delay from OSGi configuration. start then runs that
 * task on a single-thread scheduler. close stops the scheduler and then interrupts and joins the
 * dispatching thread. Listeners are kept on the queue, not on the task.
 */
package com.solraria.tisweb.dmm.tacho.cardreader.core.observer;

import com.solraria.tisweb.dmm.tacho.cardreader.api.observer.SmartCardTerminalObserver;
import com.solraria.tisweb.dmm.tacho.cardreader.api.observer.TerminalDetails;
import com.solraria.tisweb.dmm.tacho.cardreader.api.observer.TerminalStateChangeListener;
import com.solraria.tisweb.dmm.tacho.cardreader.api.observer.TerminalTypeProvider;

import java.io.IOException;
import java.util.Dictionary;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.smartcardio.CardTerminals;
import javax.smartcardio.TerminalFactory;

import lombok.extern.slf4j.Slf4j;

import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;

@Slf4j
public class DefaultSmartCardTerminalsObserver implements AutoCloseable, SmartCardTerminalObserver {

	private static final String TACHOMAT_CONFIG_PID = "com.solraria.tisweb.osgi.dmm.tachomat";
	private static final String CARD_TERMINAL_OBSERVER_DELAY = "cardTerminalObserverDelay";
	/**
	 * Used when the configuration, its properties or the delay entry is absent, or when the entry
	 * is not an integer.
	 */
	private static final int DEFAULT_CARD_TERMINAL_OBSERVER_DELAY = 1000;
	/**
	 * The first poll runs 5000 ms after start.
	 */
	private static final int INITIAL_DELAY = 5000;

	private final TerminalObservingTask terminalObservingTask;
	private final ConfigurationAdmin configurationAdmin;
	private ScheduledThreadPoolExecutor executorService;
	private TerminalStateEventQueue eventQueue;
	private int cardTerminalObserverDelay;

	public DefaultSmartCardTerminalsObserver(TerminalTypeProvider terminalTypeProvider, ConfigurationAdmin configurationAdmin) {
		this(TerminalFactory.getDefault().terminals(), terminalTypeProvider, configurationAdmin);
	}

	DefaultSmartCardTerminalsObserver(CardTerminals terminals, TerminalTypeProvider terminalTypeProvider, ConfigurationAdmin configurationAdmin) {
		this.configurationAdmin = configurationAdmin;
		this.eventQueue = new TerminalStateEventQueue();
		this.terminalObservingTask = new TerminalObservingTask(eventQueue, terminals, terminalTypeProvider);
		eventQueue.start();
		// Read only once, here, so a configuration change after construction does not alter the
		// delay that start uses.
		this.cardTerminalObserverDelay = getObserverDelay();
	}

	@Override
	public void start() {
		executorService = new ScheduledThreadPoolExecutor(1);
		// This is a fixed delay, not a fixed rate: each wait begins after the previous run ends. A
		// run can block for up to one second in waitForChange, so with the default 1000 ms the
		// checks are about 1 to 2 seconds apart.
		executorService.scheduleWithFixedDelay(terminalObservingTask, INITIAL_DELAY, cardTerminalObserverDelay, TimeUnit.MILLISECONDS);
		log.info("Started smart card terminal observer");
	}

	public void addListener(TerminalDetails terminal, TerminalStateChangeListener listener) {
		eventQueue.addListener(terminal, listener);
	}

	@Override
	public void finalize() throws Exception {
		close();
	}

	@Override
	public void close() throws Exception {
		stop();
		eventQueue.close();
	}

	@Override
	public void stop() {
		// The executor is null until start, so stop and close do nothing to it on an observer that
		// was never started.
		if (Objects.nonNull(executorService)) {
			executorService.shutdownNow();
			log.info("Stopped smart card terminal observer.");
		}
	}

	private int getObserverDelay() {
		try {
			// For example, an entry of "2500" gives 2500. An entry of "abc" makes Integer::new
			// throw NumberFormatException, which the catch turns into 1000. A configuration with
			// null properties maps to empty and also gives 1000.
			return Optional.ofNullable(configurationAdmin.getConfiguration(TACHOMAT_CONFIG_PID))
					.map(Configuration::getProperties)
					.map(this::getObserverDelayFromConfiguration)
					.orElse(DEFAULT_CARD_TERMINAL_OBSERVER_DELAY);
		} catch (NumberFormatException | IOException e) {
			log.error("Could not get observer delay from configuration", e);
			return DEFAULT_CARD_TERMINAL_OBSERVER_DELAY;
		}
	}

	private int getObserverDelayFromConfiguration(Dictionary<String, Object> configuration) {
		return Optional.ofNullable(configuration.get(CARD_TERMINAL_OBSERVER_DELAY))
				.map(Object::toString)
				.map(Integer::new)
				.orElse(DEFAULT_CARD_TERMINAL_OBSERVER_DELAY);
	}

}
