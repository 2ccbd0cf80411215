/*
 * Tests CardScannerImpl's protocol fallback with mocked javax.smartcardio objects. The terminal's
 * "*" connection reports T=0 and throws on every transmit. A second connection made with "T=1"
 * answers with status 9000. The readCard callback sends one APDU through ApduFacadeImpl and
 * returns its response code, so the result shows which connection served the call.
 */
package com.solraria.tisweb.dmm.tacho.cardreader.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.solraria.tisweb.dmm.tacho.cardreader.core.apdu.ApduFacadeImpl;

import java.util.Collections;
import java.util.Optional;

import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;

import org.junit.jupiter.api.Test;

class CardScannerImplTest {

    /**
     * Fixed command that the callback sends. Both mocked channels react to any CommandAPDU, so its
     * content does not affect the outcome.
     */
    private static final byte[] SELECT_MF = {0x00, (byte) 0xA4, 0x02, 0x0C, 0x02, 0x3F, 0x00};

    @Test
    void ioDeviceErrorMakesTheScannerRetryWithTheOtherProtocol() throws Exception {
        CardTerminal terminal = mock(CardTerminal.class);
        when(terminal.isCardPresent()).thenReturn(true);
        Card t0Card = card(terminal, "T=0");
        when(terminal.connect("*")).thenReturn(t0Card);
        // The T=0 channel fails with a CardException whose cause carries the PC/SC error text. The
        // scanner is expected to respond to this by connecting again.
        when(t0Card.getBasicChannel().transmit(any(CommandAPDU.class)))
                .thenThrow(new CardException("transmit() failed",
                        new Exception("sun.security.smartcardio.PCSCException: Unknown error 0x45d")));
        Card t1Card = card(terminal, "T=1");
        when(terminal.connect("T=1")).thenReturn(t1Card);
        when(t1Card.getBasicChannel().transmit(any(CommandAPDU.class)))
                .thenReturn(new ResponseAPDU(new byte[] {(byte) 0x90, 0x00}));
        TerminalProxy proxy = mock(TerminalProxy.class);
        when(proxy.getTerminals()).thenReturn(Collections.singletonList(terminal));
        ApduFacadeImpl apduFacade = new ApduFacadeImpl();

        Optional<String> result = new CardScannerImpl(proxy)
                .readCard(card -> Optional.of(apduFacade.transmit(card, SELECT_MF).getResponseCode()));

        assertEquals(Optional.of("9000"), result);
        // Proves that the retry asked for the explicit T=1 protocol.
        verify(terminal).connect("T=1");
    }

    /**
     * Builds a mocked Card whose basic channel points back to it. Code that holds only the channel
     * can then still reach the card and read its protocol.
     */
    private static Card card(CardTerminal terminal, String protocol) {
        Card card = mock(Card.class);
        CardChannel channel = mock(CardChannel.class);
        when(card.getProtocol()).thenReturn(protocol);
        when(card.getBasicChannel()).thenReturn(channel);
        when(channel.getCard()).thenReturn(card);
        return card;
    }
}
