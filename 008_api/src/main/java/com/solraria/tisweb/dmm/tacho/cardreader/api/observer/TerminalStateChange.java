/*
 * Immutable record of one card terminal moving from one javax.smartcardio state to another, tagged
 * with its terminal type, handed to a TerminalStateChangeListener.
 */
package com.solraria.tisweb.dmm.tacho.cardreader.api.observer;

import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals.State;

public class TerminalStateChange {

    private final CardTerminal terminal;
    private final State from;
    private final State to;
    private final TerminalType type;

    public CardTerminal getTerminal() {
        return terminal;
    }

    public State getFrom() {
        return from;
    }

    public State getTo() {
        return to;
    }

    public TerminalType getType() {
        return type;
    }

    /**
     * Arguments are stored as given with no null check, so any getter may return null.
     */
    public TerminalStateChange(CardTerminal terminal, State from, State to, TerminalType type) {
        this.terminal = terminal;
        this.from = from;
        this.to = to;
        this.type = type;
    }
}
