package stubs.smartcard;

import java.security.Provider;

/**
 * Stand-in for PC/SC smart-card readers: a security provider offering the javax.smartcardio
 * TerminalFactory type {@value #TYPE}. Registered through the java.security property
 * security.provider.N and made the default with javax.smartcardio.TerminalFactory.DefaultType,
 * it replaces the JDK's PC/SC factory for TerminalFactory.getDefault().
 */
public final class StandInProvider extends Provider {

    public static final String TYPE = "StandIn";

    public StandInProvider() {
        super("SmartCardStub", "1.0", "Stand-in for PC/SC smart-card readers");
        put("TerminalFactory." + TYPE, StandInTerminalFactorySpi.class.getName());
    }
}
