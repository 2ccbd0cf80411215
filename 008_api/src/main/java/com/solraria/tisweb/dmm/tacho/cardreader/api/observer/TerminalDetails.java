/*
 * Pairs a terminal type with the state it changed to and acts as the key under which listeners are
 * registered. Lombok equals and hashCode compare both fields, so an instance built by a factory
 * matches any other instance with the same type and state. values lists every combination: two
 * entries per TerminalType constant, insertion before removal.
 */
package com.solraria.tisweb.dmm.tacho.cardreader.api.observer;

import java.util.ArrayList;
import java.util.List;

import javax.smartcardio.CardTerminals.State;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * Key under which listeners are registered: the terminal type and the state it changed to.
 */
@Getter
@ToString
@EqualsAndHashCode
public class TerminalDetails {

    private final TerminalType type;
    private final State state;

    public TerminalDetails(TerminalType type, State state) {
        this.type = type;
        this.state = state;
    }

    /**
     * Physical card inserted; the three factories below cover the other type and state
     * combinations.
     */
    public static TerminalDetails cardInsertion() {
        return new TerminalDetails(TerminalType.CARD, State.CARD_INSERTION);
    }

    public static TerminalDetails cardRemoval() {
        return new TerminalDetails(TerminalType.CARD, State.CARD_REMOVAL);
    }

    public static TerminalDetails rfidInsertion() {
        return new TerminalDetails(TerminalType.RFID, State.CARD_INSERTION);
    }

    public static TerminalDetails rfidRemoval() {
        return new TerminalDetails(TerminalType.RFID, State.CARD_REMOVAL);
    }

    /**
     * Every pair of terminal type and observed state (insertion or removal).
     */
    public static List<TerminalDetails> values() {
        // Yields 2 × the number of TerminalType constants; with CARD and RFID that is four
        // entries, in constant order.
        List<TerminalDetails> values = new ArrayList<>();
        for (TerminalType type : TerminalType.values()) {
            values.add(new TerminalDetails(type, State.CARD_INSERTION));
            values.add(new TerminalDetails(type, State.CARD_REMOVAL));
        }
        return values;
    }
}
