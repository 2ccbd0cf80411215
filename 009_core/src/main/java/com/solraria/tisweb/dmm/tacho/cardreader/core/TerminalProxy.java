/*
 * Lists card terminals from the default javax.smartcardio TerminalFactory and can reset that
 * provider's internal PC/SC state through reflection. The reset opens a fresh PC/SC context,
 * stores its id in the static contextId field of the JDK's internal PCSCTerminals class, and
 * empties that class's cached terminal maps. Any reflection or PC/SC error during the reset is
 * logged and swallowed, so callers go on as if it had succeeded.
 */
package com.solraria.tisweb.dmm.tacho.cardreader.core;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;
import javax.smartcardio.TerminalFactory;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class TerminalProxy {

  /**
   * Obtained once per proxy and reused for every listing.
   */
  private final TerminalFactory terminalFactory = TerminalFactory.getDefault();

  public List<CardTerminal> getTerminals() throws CardException {
    return terminalFactory.terminals().list();
  }

  public void resetSmartCard() {
    resetSmartCardIO();
  }

  /**
   * Resets the smartcardIo by deleting an old context id and putting a new one instead,
   * and wiping cached maps of terminals to cardTerminals: the 'terminals' and 'stateMap' maps
   * in PCSCTerminals class.
   */
  public static void resetSmartCardIO() {

    try {

      final Class<?> pcscTerminalClass = Class.forName("sun.security.smartcardio.PCSCTerminals");
      final Class<?> pcscClass = Class.forName("sun.security.smartcardio.PCSC");

      final Field contextIdFieldInPCSCTerminalsClass = pcscTerminalClass.getDeclaredField("contextId");
      contextIdFieldInPCSCTerminalsClass.setAccessible(true);

      final Method establishContextMethod = pcscClass.getDeclaredMethod("SCardEstablishContext", int.class);
      establishContextMethod.setAccessible(true);

      final Field scardScopeUserInPCSCClass = pcscClass.getDeclaredField("SCARD_SCOPE_USER");
      scardScopeUserInPCSCClass.setAccessible(true);

      // The scope constant is read and the context method invoked statically; the class object
      // passed as the target is ignored for static members.
      final long newId = (long) establishContextMethod.invoke(pcscClass, scardScopeUserInPCSCClass.getInt(pcscClass));

      // Writes the static contextId so that later terminal operations use the new context.
      contextIdFieldInPCSCTerminalsClass.setLong(pcscTerminalClass, newId);

      // Takes the CardTerminals instance whose cached maps are cleared below.
      final TerminalFactory terminalFactory = TerminalFactory.getDefault();
      final CardTerminals terminals = terminalFactory.terminals();

      final Field terminalsMapField = pcscTerminalClass.getDeclaredField("terminals");
      clearMapField(terminals, terminalsMapField);

      final Field stateMapField = pcscTerminalClass.getDeclaredField("stateMap");
      clearMapField(terminals, stateMapField);

    } catch (Exception e) {
      log.error("Error occurred during smartcardio reset {}", e.getMessage(), e);
    }
  }

  /**
   * Clears the map through the Map interface's clear method, since the field's declared type is
   * only known at runtime. A null field is skipped.
   */
  private static void clearMapField(final CardTerminals terminals, final Field mapField) throws Exception {
    mapField.setAccessible(true);

    final Class<?> mapClass = Class.forName("java.util.Map");
    final Method mapClearMethod = mapClass.getDeclaredMethod("clear");

    final Object map = mapField.get(terminals);
    if (map != null) {
      mapClearMethod.invoke(map);
    }
  }
}
