/*
 * Subscribes one terminal state listener to the smart card observer for card and RFID insertion
 * and removal. Nothing is registered until init is called after construction. Two constructors
 * exist: Lombok's takes the observer then the listener, while the explicit one takes the listener
 * first, then the observer and a ConfigurationAdmin.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.websocket;

import com.solraria.tisweb.dmm.tacho.cardreader.api.observer.SmartCardTerminalObserver;
import com.solraria.tisweb.dmm.tacho.cardreader.api.observer.TerminalDetails;
import com.solraria.tisweb.dmm.tacho.cardreader.api.observer.TerminalStateChangeListener;

import java.util.Arrays;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.osgi.service.cm.ConfigurationAdmin;

@Slf4j
@AllArgsConstructor
public class DefaultRegisterTerminalStateChangedListenersService {

  private final SmartCardTerminalObserver smartCardTerminalObserver;
  private final TerminalStateChangeListener terminalStateChangeListener;

  public DefaultRegisterTerminalStateChangedListenersService(
      TerminalStateChangeListener terminalStateChangeListener,
      SmartCardTerminalObserver smartCardTerminalObserver,
      ConfigurationAdmin configurationAdmin
      ) {

    this.terminalStateChangeListener = terminalStateChangeListener;
    this.smartCardTerminalObserver = smartCardTerminalObserver;
  }

  /**
   * Registers the same listener for four events: card insertion, card removal, RFID insertion and
   * RFID removal, in that order.
   */
  public void init() {
    registerListener(
        terminalStateChangeListener,
        Arrays.asList(
            TerminalDetails.cardInsertion(),
            TerminalDetails.cardRemoval(),
            TerminalDetails.rfidInsertion(),
            TerminalDetails.rfidRemoval()
        )
    );
  }

  /**
   * The parameter shadows the field of the same name; the listener passed in is added once for
   * each state in the list.
   */
  private void registerListener(TerminalStateChangeListener terminalStateChangeListener, List<TerminalDetails> stateList) {
    stateList.forEach(e -> smartCardTerminalObserver.addListener(e, terminalStateChangeListener));
  }
}
