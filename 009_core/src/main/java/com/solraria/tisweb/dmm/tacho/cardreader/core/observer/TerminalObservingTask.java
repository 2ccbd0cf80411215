/*
 * Polls the card terminals and turns changes into TerminalStateChange events on the shared
 * TerminalStateEventQueue. Each run blocks for up to one second waiting for a change. Only when a
 * change is reported does it go through insertions and then removals, comparing each terminal's
 * reported state with the last state it recorded under that terminal's name. Both maps persist
 * across runs, so a terminal raises an event only when its state flips.
 */
package com.solraria.tisweb.dmm.tacho.cardreader.core.observer;

import static javax.smartcardio.CardTerminals.State.CARD_INSERTION;
import static javax.smartcardio.CardTerminals.State.CARD_REMOVAL;

import com.solraria.tisweb.dmm.tacho.cardreader.api.observer.TerminalStateChange;
import com.solraria.tisweb.dmm.tacho.cardreader.api.observer.TerminalType;
import com.solraria.tisweb.dmm.tacho.cardreader.api.observer.TerminalTypeProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;
import javax.smartcardio.CardTerminals.State;

import lombok.extern.slf4j.Slf4j;

@Slf4j
class TerminalObservingTask implements Runnable {

	private static final State[] EVENT_STATES = { CARD_INSERTION, CARD_REMOVAL };
	private static final long BLOCKING_PERIOD_IN_MS = 1000;

	private final TerminalStateEventQueue eventQueue;
	private final CardTerminals terminals;
	private final TerminalTypeProvider terminalTypeProvider;

	private Map<String, State> terminalStates;

	/**
	 * Keyed by terminal name; holds the type seen while a card was present, so a removal reports
	 * the same type as the insertion before it.
	 */
	private final Map<String, TerminalType> terminalTypes = new HashMap<>();

	TerminalObservingTask(TerminalStateEventQueue eventQueue, CardTerminals terminals, TerminalTypeProvider terminalTypeProvider) {
		this.eventQueue = eventQueue;
		this.terminals = terminals;
		this.terminalTypeProvider = terminalTypeProvider;
		this.terminalStates = new HashMap<>();
	}

	@Override
	public void run() {
		log.debug("Executing card terminal observing task");
		try {
			// Both exceptions are only logged, because an exception escaping run would stop the
			// scheduled executor from running the task again.
			if (terminals.waitForChange(BLOCKING_PERIOD_IN_MS)) {
				updateTerminalStates();
			}
		} catch (CardException | InterruptedException e) {
			log.debug("Exception while observing card terminal", e);
		}
	}

	private void updateTerminalStates() throws CardException, InterruptedException {
		for (State state : EVENT_STATES) {
			List<CardTerminal> terminalsWithState = terminals.list(state);
			for (CardTerminal terminal : terminalsWithState) {
				State currentState = terminalStates.get(terminal.getName());
				// A terminal seen for the first time has no entry, so currentState is null and the
				// event goes from null to the new state. A repeated report of the same state
				// raises no event.
				if (currentState != state) {
					// On removal, the type stored at insertion is reused instead of probing again.
					// A terminal with no stored type falls back to the provider.
					TerminalType type = state == CARD_REMOVAL && terminalTypes.containsKey(terminal.getName())
							? terminalTypes.get(terminal.getName())
							: terminalTypeProvider.getType(terminal);
					terminalTypes.put(terminal.getName(), type);
					eventQueue.put(new TerminalStateChange(terminal, currentState, state, type));
					log.info("State of {} has changed from {} to {}", terminal.getName(), currentState, state);
					terminalStates.put(terminal.getName(), state);
				}

			}
		}
	}

}
