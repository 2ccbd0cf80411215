/*
 * Separates event detection from listener callbacks. Producers put TerminalStateChange events into
 * an unbounded blocking queue, and a single thread started by start takes them in order and calls
 * the listeners registered for each event's type and target state. Listeners are grouped in a map
 * that is pre-filled with an empty list for every TerminalDetails value. stop and close both
 * interrupt that thread and wait for it to end.
 */
package com.solraria.tisweb.dmm.tacho.cardreader.core.observer;

import com.solraria.tisweb.dmm.tacho.cardreader.api.observer.TerminalDetails;
import com.solraria.tisweb.dmm.tacho.cardreader.api.observer.TerminalStateChange;
import com.solraria.tisweb.dmm.tacho.cardreader.api.observer.TerminalStateChangeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import lombok.extern.slf4j.Slf4j;

@Slf4j
class TerminalStateEventQueue implements AutoCloseable {

	private static final String TERMINAL_STATE_EVENT_DISPATCHING_THREAD_NAME = "TerminalStateEventDispatchingThread";
	private BlockingQueue<TerminalStateChange> eventQueue;

	private Map<TerminalDetails, List<TerminalStateChangeListener>> listeners;
	private Thread terminalStateEventDispatchingThread;

	public TerminalStateEventQueue() {
		this.eventQueue = new LinkedBlockingQueue<>();
		this.listeners = new HashMap<>();
		TerminalDetails.values().forEach(k -> listeners.put(k, new ArrayList<>()));
	}

	public void addListener(TerminalDetails terminal, TerminalStateChangeListener listener) {
		// The terminal must be one of the pre-filled keys, since the list returned by get is
		// appended to directly.
		listeners.get(terminal).add(listener);
	}

	public void put(TerminalStateChange terminalStateChange) throws InterruptedException {
		eventQueue.put(terminalStateChange);
	}

	public void start() {
		terminalStateEventDispatchingThread = new Thread(new EventDispatchingTask(), TERMINAL_STATE_EVENT_DISPATCHING_THREAD_NAME);
		terminalStateEventDispatchingThread.start();
	}

	public void stop() throws InterruptedException {
		terminalStateEventDispatchingThread.interrupt();
		terminalStateEventDispatchingThread.join();
	}

	@Override
	public void close() throws Exception {
		terminalStateEventDispatchingThread.interrupt();
		terminalStateEventDispatchingThread.join();
	}

	public class EventDispatchingTask implements Runnable {

		@Override
		public void run() {
			while (true) {
				TerminalStateChange terminalEvent;
				try {
					// take blocks until an event arrives. An interrupt while waiting or notifying
					// ends the loop and the thread.
					terminalEvent = eventQueue.take();
					if (terminalEvent != null) {
						notify(terminalEvent);
					}
				} catch (InterruptedException e) {
					log.info("TerminalStateEventDispatchingThread interrupted, finishing");
					return;
				}
			}
		}

		public void notify(TerminalStateChange terminalEvent) {
			// The key is rebuilt from the event's type and target state, so it must equal one of
			// the pre-filled TerminalDetails keys.
			listeners.get(new TerminalDetails(terminalEvent.getType(), terminalEvent.getTo())).forEach(l -> {
				try {
					l.terminalStateChanged(terminalEvent);
				} catch (Exception e) {
					log.error("Exception in terminal state change handling", e);
				}
			});
		}

	}

}
