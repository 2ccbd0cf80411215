/*
 * Runs DefaultSmartCardTerminalsObserver on directory-controlled terminals with a real
 * terminal-type provider. That provider's RFID service uses a CardScannerImpl and ApduFacadeImpl
 * over the same terminals. Four listeners push every state change into one queue. The test then
 * writes and deletes the "contact" and "contactless" control files and polls the queue after each
 * step. The steps must run in order: insert then remove for the contact card, then the same for a
 * tag. The sleep plus up to 5 s per poll make the test take several seconds.
 */
package com.solraria.tisweb.dmm.tacho.cardreader.core.observer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.solraria.tisweb.dmm.tacho.cardreader.api.observer.TerminalDetails;
import com.solraria.tisweb.dmm.tacho.cardreader.api.observer.TerminalStateChange;
import com.solraria.tisweb.dmm.tacho.cardreader.api.observer.TerminalType;
import com.solraria.tisweb.dmm.tacho.cardreader.api.observer.TerminalTypeProvider;
import com.solraria.tisweb.dmm.tacho.cardreader.core.CardScannerImpl;
import com.solraria.tisweb.dmm.tacho.cardreader.core.TerminalProxy;
import com.solraria.tisweb.dmm.tacho.cardreader.core.apdu.ApduFacadeImpl;
import com.solraria.tisweb.dmm.tacho.cardreader.core.rfid.DefaultRfidService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.smartcardio.CardTerminals;
import javax.smartcardio.CardTerminals.State;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;

class DefaultSmartCardTerminalsObserverTest {

    @TempDir
    Path directory;

    @Test
    void tellsListenersOfInsertionAndRemoval() throws Exception {
        CardTerminals terminals = TestTerminals.standIn(directory);
        TerminalProxy proxy = mock(TerminalProxy.class);
        // The answer lists the terminals again on each call, so the RFID probe sees the current
        // control files.
        when(proxy.getTerminals()).thenAnswer(invocation -> terminals.list());
        TerminalTypeProvider typeProvider = new DefaultTerminalTypeProvider(
                new DefaultRfidService(new CardScannerImpl(proxy), new ApduFacadeImpl()));
        ConfigurationAdmin configurationAdmin = mock(ConfigurationAdmin.class);
        // The observer fetches this PID from ConfigurationAdmin. An otherwise unstubbed
        // Configuration mock is all this test needs.
        when(configurationAdmin.getConfiguration("com.solraria.tisweb.osgi.dmm.tachomat"))
                .thenReturn(mock(Configuration.class));
        // The queue is unbounded, so listener callbacks never block the observer's thread. Each
        // poll then waits up to 5 s for the next change.
        BlockingQueue<TerminalStateChange> changes = new LinkedBlockingQueue<>();

        // try-with-resources closes the observer at the end, even when an assertion fails.
        try (DefaultSmartCardTerminalsObserver observer =
                     new DefaultSmartCardTerminalsObserver(terminals, typeProvider, configurationAdmin)) {
            observer.addListener(TerminalDetails.cardInsertion(), changes::add);
            observer.addListener(TerminalDetails.cardRemoval(), changes::add);
            observer.addListener(TerminalDetails.rfidInsertion(), changes::add);
            observer.addListener(TerminalDetails.rfidRemoval(), changes::add);
            observer.start();
            // The first pass (after the initial delay of 5 s) only records the terminals' state.
            Thread.sleep(6500);

            // A six-byte image: one block header with file id 0x0002, mode 0 and length 1,
            // followed by a single data byte. That is enough for the contact slot to hold a card.
            Path card = Files.write(directory.resolve("card.ddd"), new byte[] {0x00, 0x02, 0x00, 0x00, 0x01, 0x00});
            Files.writeString(directory.resolve("contact"), card.toString());
            TerminalStateChange insertion = changes.poll(5, TimeUnit.SECONDS);
            assertNotNull(insertion);
            // A change carries its target state and a terminal type. The contact slot reports
            // CARD.
            assertEquals(State.CARD_INSERTION, insertion.getTo());
            assertEquals(TerminalType.CARD, insertion.getType());

            Files.delete(directory.resolve("contact"));
            TerminalStateChange removal = changes.poll(5, TimeUnit.SECONDS);
            assertNotNull(removal);
            assertEquals(State.CARD_REMOVAL, removal.getTo());
            // The removal keeps the insertion as the state it changed from.
            assertEquals(State.CARD_INSERTION, removal.getFrom());

            // Writing the second control file presents a contactless tag.
            Files.writeString(directory.resolve("contactless"), "04A1B2C3D4E5F6");
            TerminalStateChange tag = changes.poll(5, TimeUnit.SECONDS);
            assertNotNull(tag);
            // The type provider classifies this insertion as RFID rather than CARD.
            assertEquals(TerminalType.RFID, tag.getType());
            assertEquals(State.CARD_INSERTION, tag.getTo());

            // The tag is gone when the terminal is probed again, so the removal keeps the type of its insertion.
            Files.delete(directory.resolve("contactless"));
            TerminalStateChange tagRemoval = changes.poll(5, TimeUnit.SECONDS);
            assertNotNull(tagRemoval);
            assertEquals(TerminalType.RFID, tagRemoval.getType());
            assertEquals(State.CARD_REMOVAL, tagRemoval.getTo());
        }
    }
}
