package stubs.smartcard;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import javax.smartcardio.CardTerminals;
import javax.smartcardio.TerminalFactorySpi;

/**
 * Stand-in for PC/SC smart-card readers: the factory behind {@link StandInProvider}. It serves two
 * terminals whose cards are controlled from outside through files in a control directory (system
 * property smartcard.stub.dir, else the environment variable SMARTCARD_STUB_DIR, else
 * java.io.tmpdir/smartcard-stub): the file "contact" puts a card into the contact terminal, the
 * file "contactless" puts an RFID tag onto the contactless terminal (see the script
 * stubs/smartcard/smartcard).
 */
public class StandInTerminalFactorySpi extends TerminalFactorySpi {

    static final String CONTACT_TERMINAL = "Stub Contact Reader 0";
    static final String CONTACTLESS_TERMINAL = "Stub Contactless Reader 1";

    private static List<StandInTerminal> sharedTerminals;

    private final List<StandInTerminal> terminals;

    public StandInTerminalFactorySpi() {
        this.terminals = getSharedTerminals();
    }

    /**
     * Called by the provider framework with the TerminalFactory.getInstance parameter: a Path
     * gives terminals of their own controlled from that directory, anything else (null for
     * getDefault) the shared terminals.
     */
    public StandInTerminalFactorySpi(Object parameter) {
        // The JDK's PC/SC factory rejects any non-null parameter with IllegalArgumentException;
        // here other objects fall back to the shared terminals.
        this.terminals = parameter instanceof Path ? createTerminals((Path) parameter) : getSharedTerminals();
    }

    @Override
    protected CardTerminals engineTerminals() {
        // A new object per call, like the JDK's PC/SC factory: each keeps its own
        // waitForChange state, while the terminals (and the cards in them) are shared.
        return new StandInTerminals(terminals);
    }

    private static synchronized List<StandInTerminal> getSharedTerminals() {
        if (sharedTerminals == null) {
            sharedTerminals = createTerminals(controlDirectory());
        }
        return sharedTerminals;
    }

    private static List<StandInTerminal> createTerminals(Path directory) {
        return Arrays.asList(
                new StandInTerminal(CONTACT_TERMINAL, directory.resolve("contact"), false),
                new StandInTerminal(CONTACTLESS_TERMINAL, directory.resolve("contactless"), true));
    }

    static Path controlDirectory() {
        String directory = System.getProperty("smartcard.stub.dir");
        if (directory == null || directory.isEmpty()) {
            directory = System.getenv("SMARTCARD_STUB_DIR");
        }
        if (directory == null || directory.isEmpty()) {
            return Paths.get(System.getProperty("java.io.tmpdir"), "smartcard-stub");
        }
        return Paths.get(directory);
    }
}
