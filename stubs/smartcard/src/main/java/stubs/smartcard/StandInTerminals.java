/*
 * Detects insertions and removals by polling each terminal's control-file time every 100 ms
 * instead of waiting on reader events, so a card put in and taken out between two polls goes
 * unseen, and a rewritten file shows up in both the insertion and the removal list.
 */
package stubs.smartcard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;

/**
 * Stand-in for PC/SC smart-card readers: the terminal list with the javax.smartcardio change
 * semantics. waitForChange compares each terminal's insertion against the previous call;
 * list(CARD_INSERTION) and list(CARD_REMOVAL) give the terminals that changed in the last call.
 */
class StandInTerminals extends CardTerminals {

    private static final long POLL_INTERVAL_MS = 100;

    private final List<StandInTerminal> terminals;
    private Map<String, Long> knownInsertions;
    private final List<CardTerminal> inserted = new ArrayList<>();
    private final List<CardTerminal> removed = new ArrayList<>();

    StandInTerminals(List<StandInTerminal> terminals) {
        this.terminals = terminals;
    }

    @Override
    public synchronized List<CardTerminal> list(State state) throws CardException {
        if (state == null) {
            throw new NullPointerException("state");
        }
        List<CardTerminal> result = new ArrayList<>();
        switch (state) {
            case ALL:
                result.addAll(terminals);
                break;
            case CARD_PRESENT:
            case CARD_ABSENT:
                for (StandInTerminal terminal : terminals) {
                    if (terminal.isCardPresent() == (state == State.CARD_PRESENT)) {
                        result.add(terminal);
                    }
                }
                break;
            case CARD_INSERTION:
                result.addAll(inserted);
                break;
            case CARD_REMOVAL:
                result.addAll(removed);
                break;
            default:
                throw new IllegalArgumentException("Unknown state " + state);
        }
        // Returns a new modifiable list, while CardTerminals.list promises an unmodifiable one.
        return result;
    }

    /**
     * Returns at once when an insertion or removal happened since the previous call; the first
     * call only records the current cards and then waits for a change.
     */
    @Override
    public synchronized boolean waitForChange(long timeout) throws CardException {
        if (timeout < 0) {
            throw new IllegalArgumentException("Timeout must not be negative: " + timeout);
        }
        inserted.clear();
        removed.clear();
        Map<String, Long> current = snapshot();
        if (knownInsertions == null) {
            knownInsertions = current;
        }
        long deadline = System.currentTimeMillis() + timeout;
        while (current.equals(knownInsertions)) {
            long left = deadline - System.currentTimeMillis();
            if (timeout != 0 && left <= 0) {
                return false;
            }
            try {
                Thread.sleep(timeout == 0 ? POLL_INTERVAL_MS : Math.min(POLL_INTERVAL_MS, left));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw PcscFailure.of("waitForChange()", "SCARD_E_CANCELLED", e);
            }
            current = snapshot();
        }
        for (StandInTerminal terminal : terminals) {
            long before = knownInsertions.getOrDefault(terminal.getName(), 0L);
            long now = current.getOrDefault(terminal.getName(), 0L);
            if (before != now) {
                if (before != 0) {
                    removed.add(terminal);
                }
                if (now != 0) {
                    inserted.add(terminal);
                }
            }
        }
        knownInsertions = current;
        return true;
    }

    private Map<String, Long> snapshot() {
        Map<String, Long> insertions = new HashMap<>();
        for (StandInTerminal terminal : terminals) {
            insertions.put(terminal.getName(), terminal.insertionId());
        }
        return insertions;
    }
}
