package com.solraria.tisweb.osgi.rtm.cardreader.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.smartcardio.CardTerminals;
import javax.smartcardio.TerminalFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Resets the JDK PC/SC provider after the native smart card service has stopped (same work as the
 * card reader library's TerminalProxy.resetSmartCardIO).
 */
public final class TerminalFactoryUtil {

    private static final Logger log = LoggerFactory.getLogger(TerminalFactoryUtil.class);

    private TerminalFactoryUtil() {
    }

    /**
     * Puts a new PC/SC context id in place of the old one and clears the cached 'terminals' and
     * 'stateMap' maps of PCSCTerminals.
     */
    public static void resetSmartCardIO() {
        try {
            // JDK-internal classes reached by reflection. Where they are missing or closed to
            // access, the exception is logged and nothing is reset.
            final Class<?> pcscTerminalClass = Class.forName("sun.security.smartcardio.PCSCTerminals");
            final Class<?> pcscClass = Class.forName("sun.security.smartcardio.PCSC");

            final Field contextIdField = pcscTerminalClass.getDeclaredField("contextId");
            contextIdField.setAccessible(true);

            final Method establishContext = pcscClass.getDeclaredMethod("SCardEstablishContext", int.class);
            establishContext.setAccessible(true);

            final Field scopeUserField = pcscClass.getDeclaredField("SCARD_SCOPE_USER");
            scopeUserField.setAccessible(true);

            // A static method, so the receiver argument is ignored. The new context is opened with
            // the user scope.
            final long newId = (long) establishContext.invoke(pcscClass, scopeUserField.getInt(pcscClass));
            // A static field, so setLong ignores its object argument.
            contextIdField.setLong(pcscTerminalClass, newId);

            final CardTerminals terminals = TerminalFactory.getDefault().terminals();
            // Both maps are cleared on the default factory's terminals, so no reader or state from
            // the old context is kept.
            clearMapField(terminals, pcscTerminalClass.getDeclaredField("terminals"));
            clearMapField(terminals, pcscTerminalClass.getDeclaredField("stateMap"));
        }
        catch (Exception e) {
            // A failure is only logged, and the caller is not told the reset failed.
            log.error("Error occurred during smartcardio reset {}", e.getMessage(), e);
        }
    }

    private static void clearMapField(final CardTerminals terminals, final Field mapField) throws Exception {
        mapField.setAccessible(true);
        final Object map = mapField.get(terminals);
        // A null map is left as it is.
        if (map != null) {
            ((java.util.Map<?, ?>) map).clear();
        }
    }
}
