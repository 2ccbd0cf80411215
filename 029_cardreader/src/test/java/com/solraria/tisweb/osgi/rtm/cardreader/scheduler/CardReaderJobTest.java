/*
 * Drives CardReaderJob against real registry, device-status, card-status and card-data services.
 * TerminalFactory.getDefault is replaced by a static mock that lists one terminal holding one
 * mocked card with a scripted channel. Each test polls by calling execute, then checks the
 * registry, the device connection flag and the data-service calls made under the key the
 * assertions expect. The cases are insertion, repeated polls, removal, an explicit reset and a
 * PC/SC listing failure. The static mock is opened before and closed after every test.
 */
package com.solraria.tisweb.osgi.rtm.cardreader.scheduler;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.solraria.tisweb.osgi.rtm.cardreader.device.CardReaderCardDeviceConnectionStatusService;
import com.solraria.tisweb.osgi.rtm.cardreader.service.CardReaderCardDataService;
import com.solraria.tisweb.osgi.rtm.cardreader.service.CardReaderCardStatusService;
import com.solraria.tisweb.osgi.rtm.cardreader.util.TerminalFactoryUtil;
import com.solraria.tisweb.osgi.rtm.cardterminalcommons.service.DefaultUpdateCardStatusCommonService;

import java.util.List;

import javax.smartcardio.ATR;
import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;
import javax.smartcardio.TerminalFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

/**
 * The card-reader poll as Blueprint wires it, on a mocked PC/SC terminal list.
 */
class CardReaderJobTest {

    /**
     * Returned by the mocked channel for read commands only; see the transmit answer in the setup.
     */
    private static final byte[] EF_ICC = {0x01, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, (byte) 0x88, (byte) 0x90, 0x00};

    private final DefaultUpdateCardStatusCommonService registry = new DefaultUpdateCardStatusCommonService();
    private final CardReaderCardDeviceConnectionStatusService deviceService = new CardReaderCardDeviceConnectionStatusService();
    /**
     * The job and the data service share this status service, so a card the job records is visible
     * through dataService, and registry and deviceService receive its updates.
     */
    private final CardReaderCardStatusService statusService = new CardReaderCardStatusService(registry, deviceService);
    private final CardReaderCardDataService dataService = new CardReaderCardDataService(statusService);
    private final CardReaderJob job = new CardReaderJob(statusService);

    private final CardTerminals terminals = mock(CardTerminals.class);
    private final CardTerminal terminal = mock(CardTerminal.class);
    private final Card card = mock(Card.class);
    private final CardChannel channel = mock(CardChannel.class);
    private MockedStatic<TerminalFactory> factoryStatic;

    @BeforeEach
    void terminalList() throws Exception {
        TerminalFactory factory = mock(TerminalFactory.class);
        // Stays active for the whole test and must be closed in close(); Mockito refuses a second
        // static mock of the same class on the thread while one is open.
        factoryStatic = mockStatic(TerminalFactory.class);
        factoryStatic.when(TerminalFactory::getDefault).thenReturn(factory);
        when(factory.terminals()).thenReturn(terminals);
        when(terminals.list()).thenReturn(List.of(terminal));
        // Only a connect with protocol "T=1" yields the card; any other protocol string gets null
        // from the mock.
        when(terminal.connect("T=1")).thenReturn(card);
        when(card.getBasicChannel()).thenReturn(channel);
        when(card.getATR()).thenReturn(new ATR(new byte[] {0x3B, 0x02, 0x14, 0x50}));
        // Commands whose second byte (the instruction byte of a command APDU) is 0xB0 get EF_ICC
        // back. Every other command, including the test's own, gets only the two bytes 0x90 0x00.
        when(channel.transmit(any(CommandAPDU.class))).thenAnswer(call -> {
            byte[] apdu = ((CommandAPDU) call.getArgument(0)).getBytes();
            return new ResponseAPDU(apdu[1] == (byte) 0xB0 ? EF_ICC : new byte[] {(byte) 0x90, 0x00});
        });
    }

    @AfterEach
    void close() {
        factoryStatic.close();
    }

    @Test
    void insertedCardIsKeyedByItsIccSerialKeptWhileInAndDroppedOnRemoval() throws Exception {
        // The card stays present for both polls that follow.
        when(terminal.isCardPresent()).thenReturn(true);
        job.execute(null);
        job.execute(null);

        assertEquals(List.of("1122334455667788"), registry.getAllConnectedCards());
        assertTrue(deviceService.isAnyDeviceConnected());
        // select + read once: the same card object is kept, not read again
        verify(channel, times(2)).transmit(any(CommandAPDU.class));
        // The ATR comes straight from the mocked card, looked up by the serial key.
        assertArrayEquals(new byte[] {0x3B, 0x02, 0x14, 0x50}, dataService.readATR("1122334455667788"));
        // The 0x84 command is not a 0xB0 command, so the channel answers with the bare two-byte
        // reply.
        assertArrayEquals(new byte[] {(byte) 0x90, 0x00},
                dataService.sendCommandToDevice("1122334455667788", new byte[] {0x00, (byte) 0x84, 0x00, 0x00, 0x08}));

        // The next poll sees an empty terminal. Registry, data service and device status must all
        // drop the card together.
        when(terminal.isCardPresent()).thenReturn(false);
        job.execute(null);

        assertTrue(registry.getAllConnectedCards().isEmpty());
        assertFalse(dataService.isCardPresentInDevice("1122334455667788"));
        assertFalse(deviceService.isAnyDeviceConnected());
    }

    @Test
    void resetClearsTheCardSoTheNextPollReadsItAgain() throws Exception {
        when(terminal.isCardPresent()).thenReturn(true);
        job.execute(null);
        // Resetting must disconnect the card with the reset flag true and remove it from the
        // registry. The following poll, with the card still present, reads it again and registers
        // the same key.
        dataService.clearCardState("1122334455667788");

        verify(card).disconnect(true);
        assertTrue(registry.getAllConnectedCards().isEmpty());
        job.execute(null);
        assertEquals(List.of("1122334455667788"), registry.getAllConnectedCards());
    }

    @Test
    void stoppedSmartCardServiceResetsSmartCardIo() throws Exception {
        // The cause's message carries the PC/SC error name. The job is expected to answer it by
        // resetting smartcardio rather than letting the exception escape execute.
        when(terminals.list()).thenThrow(new CardException("list() failed", new Exception("SCARD_E_SERVICE_STOPPED")));
        // TerminalFactoryUtil is statically mocked only inside this block, so the real reflective
        // reset of JDK internals never runs during the test.
        try (MockedStatic<TerminalFactoryUtil> util = mockStatic(TerminalFactoryUtil.class)) {
            job.execute(null);
            util.verify(TerminalFactoryUtil::resetSmartCardIO);
        }
        // A failed listing leaves no card registered.
        assertTrue(registry.getAllConnectedCards().isEmpty());
    }
}
