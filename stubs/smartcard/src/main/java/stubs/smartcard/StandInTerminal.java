package stubs.smartcard;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.List;

import javax.smartcardio.Card;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;

/**
 * Stand-in for a PC/SC smart-card reader. A card is present while the terminal's control file
 * exists; each new version of the file (its modification time) is a new insertion. For the
 * contact terminal the file names a card image (first line: the path, relative paths against the
 * control directory; optional line "type=NAME", default the system property
 * smartcard.stub.cardType, else "driver"); for the contactless terminal it holds the tag UID in hex.
 * The card is built once per insertion, so what is written to it stays until it is removed.
 */
class StandInTerminal extends CardTerminal {

    private static final long POLL_INTERVAL_MS = 100;

    private final String name;
    private final Path controlFile;
    private final boolean contactless;

    private long loadedInsertion;
    private EmulatedCard card;
    private StandInCard connection;

    StandInTerminal(String name, Path controlFile, boolean contactless) {
        this.name = name;
        this.controlFile = controlFile;
        this.contactless = contactless;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * The insertion in place now, 0 when the terminal is empty.
     */
    long insertionId() {
        try {
            return Math.max(1, Files.getLastModifiedTime(controlFile).toMillis());
        } catch (NoSuchFileException e) {
            return 0;
        } catch (IOException e) {
            return 0;
        }
    }

    @Override
    public boolean isCardPresent() {
        return insertionId() != 0;
    }

    /**
     * Like the JDK's PC/SC terminal, a connection still open to the same insertion is returned
     * again when the protocol fits; a new connection starts from a reset card.
     */
    @Override
    public Card connect(String protocol) throws CardException {
        String negotiated = negotiate(protocol);
        synchronized (this) {
            long insertion = insertionId();
            if (connection != null && connection.isValid(insertion)) {
                if ("*".equals(protocol) || protocol.equalsIgnoreCase(connection.getProtocol())) {
                    return connection;
                }
                throw PcscFailure.of("connect()", "SCARD_E_PROTO_MISMATCH");
            }
            EmulatedCard inserted = cardOf(insertion);
            inserted.reset();
            connection = new StandInCard(this, inserted, insertion, negotiated);
            return connection;
        }
    }

    /**
     * The card of the given insertion, built when it is first used.
     */
    synchronized EmulatedCard cardOf(long insertion) throws CardException {
        if (insertion == 0) {
            card = null;
            throw PcscFailure.of("connect()", "SCARD_E_NO_SMARTCARD");
        }
        if (card == null || insertion != loadedInsertion) {
            card = load();
            loadedInsertion = insertion;
        }
        return card;
    }

    private EmulatedCard load() throws CardException {
        List<String> lines;
        try {
            lines = Files.readAllLines(controlFile, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw PcscFailure.of("connect()", "SCARD_E_NO_SMARTCARD", e);
        }
        String first = lines.isEmpty() ? "" : lines.get(0).trim();
        if (contactless) {
            return new RfidTag(first);
        }
        String type = System.getProperty("smartcard.stub.cardType", "driver");
        for (String line : lines) {
            if (line.trim().startsWith("type=")) {
                type = line.trim().substring("type=".length()).trim();
            }
        }
        Path image = controlFile.resolveSibling(first);
        return CardTypes.create(type, image);
    }

    /**
     * Names must match in case and "direct" is refused, unlike the JDK, which takes T=0 and T=1 in
     * any case and also "direct"; "*" always yields T=1 here.
     */
    private String negotiate(String protocol) throws CardException {
        if (protocol == null) {
            throw new NullPointerException("protocol");
        }
        switch (protocol) {
            case "*":
            case "T=1":
                return "T=1";
            case "T=0":
                if (!contactless) {
                    return "T=0";
                }
                throw PcscFailure.of("connect()", "SCARD_E_PROTO_MISMATCH");
            default:
                throw new IllegalArgumentException("Unsupported protocol " + protocol);
        }
    }

    @Override
    public boolean waitForCardPresent(long timeout) throws CardException {
        return waitFor(true, timeout);
    }

    @Override
    public boolean waitForCardAbsent(long timeout) throws CardException {
        return waitFor(false, timeout);
    }

    /**
     * Polls every 100 ms, unlike the JDK's wait on PC/SC status events, so a change shows up to
     * 100 ms late and a timeout can overrun by as much.
     */
    private boolean waitFor(boolean present, long timeout) throws CardException {
        if (timeout < 0) {
            throw new IllegalArgumentException("Timeout must not be negative: " + timeout);
        }
        long deadline = System.currentTimeMillis() + timeout;
        while (isCardPresent() != present) {
            if (timeout != 0 && System.currentTimeMillis() >= deadline) {
                return false;
            }
            try {
                Thread.sleep(POLL_INTERVAL_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw PcscFailure.of("waitForCard()", "SCARD_E_CANCELLED", e);
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return "Stand-in terminal: " + name;
    }
}
