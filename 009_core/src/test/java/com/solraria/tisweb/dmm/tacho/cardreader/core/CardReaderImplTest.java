/*
 * Tests CardReaderImpl against terminals driven from a temporary directory. TestCards writes a
 * driver-card download there, the reader fetches it over APDUs through CardScannerImpl, and the
 * real DTCO parser turns the bytes it returns back into a card model for checking. Each test gets
 * its own @TempDir, so every card image is written fresh. The tests cover a full read, an
 * identification-only read, a timestamp write followed by a re-read, and a card whose signature
 * block is absent. Only the full-read test checks the observer mock.
 */
package com.solraria.tisweb.dmm.tacho.cardreader.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.Mockito.inOrder;
import static org.mockito.Mockito.mock;

import com.solraria.tisweb.dmm.dtco.parser.api.model.DriverCardDtcoData;
import com.solraria.tisweb.dmm.dtco.parser.api.model.DriverCardHolderIdentification;
import com.solraria.tisweb.dmm.dtco.parser.api.model.Identification;
import com.solraria.tisweb.dmm.dtco.parser.core.parsers.root.DtcoParserFactoryBuilder;
import com.solraria.tisweb.dmm.tacho.cardreader.api.CardReaderException;
import com.solraria.tisweb.dmm.tacho.cardreader.api.observer.SmartCardTerminalObserver;

import java.io.ByteArrayInputStream;
import java.nio.file.Path;
import java.time.Instant;

import javax.smartcardio.CardTerminals;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.InOrder;

class CardReaderImplTest {

    @TempDir
    Path directory;

    /**
     * Mocked observer that the reader is given. The first test uses an InOrder check to prove
     * stop() is called before start().
     */
    private final SmartCardTerminalObserver observer = mock(SmartCardTerminalObserver.class);

    @Test
    void readsTheWholeCardInTheDownloadLayoutTheParserReads() throws Exception {
        byte[] download = TestCards.download(TestCards.GEN_2);
        CardTerminals terminals = TestCards.insert(directory, download);

        byte[] read = TestCards.reader(terminals, observer).readCard();

        // The reader must rebuild the download byte for byte, in the same block layout of file id,
        // mode, length and data that it was served from.
        assertArrayEquals(download, read);
        DriverCardDtcoData card = parse(read);
        // Both the generation 1 and the generation 2 application must name the same card and
        // holder.
        assertIdentification(card.getCardDtcoGeneration1().getIdentification().orElseThrow());
        assertIdentification(card.getCardDtcoGeneration2().orElseThrow().getIdentification());
        // The observer is paused while the card is read.
        InOrder order = inOrder(observer);
        order.verify(observer).stop();
        order.verify(observer).start();
    }

    @Test
    void readsOnlyTheIdentificationOfAGeneration1Card() throws Exception {
        byte[] download = TestCards.download(TestCards.GEN_1);
        CardTerminals terminals = TestCards.insert(directory, download);

        byte[] read = TestCards.reader(terminals, observer).readIdentification().orElseThrow();

        // The expected bytes are every block of file ids 0x0002 and 0x0520, with all their modes,
        // in download order. So the identification read returns the data blocks and their
        // signature blocks, and nothing else.
        assertArrayEquals(TestCards.blocks(download, (fileId, mode) -> fileId == 0x0002 || fileId == 0x0520), read);
        DriverCardDtcoData card = parse(read);
        assertIdentification(card.getCardDtcoGeneration1().getIdentification().orElseThrow());
        // A generation 1 card parses with no generation 2 application.
        assertFalse(card.getCardDtcoGeneration2().isPresent());
    }

    @Test
    void writesTheCardDownloadTimestampToBothApplications() throws Exception {
        CardTerminals terminals = TestCards.insert(directory, TestCards.download(TestCards.GEN_2));
        CardReaderImpl reader = TestCards.reader(terminals, observer);
        Instant now = Instant.parse("2024-02-03T04:05:06Z");

        // The write changes the card image itself. Reading the whole card again and parsing it
        // proves that both applications now hold the same instant.
        reader.updateCardDownloadTimestamp(now);

        DriverCardDtcoData card = parse(reader.readCard());
        assertEquals(now, card.getCardDtcoGeneration1().getCardDownload().orElseThrow().getLastCardDownload().orElseThrow());
        assertEquals(now, card.getCardDtcoGeneration2().orElseThrow().getCardDownload().getLastCardDownload().orElseThrow());
    }

    @Test
    void cardRefusingASignatureFailsTheRead() throws Exception {
        // Without the signature of EF Identification, the card answers 6A88 when asked for it.
        byte[] download = TestCards.blocks(TestCards.download(TestCards.GEN_1),
                (fileId, mode) -> !(fileId == 0x0520 && mode == 1));
        CardTerminals terminals = TestCards.insert(directory, download);

        // A missing signature block fails the whole read instead of giving a partial download. The
        // asserted text is the message the reader gives for this failure.
        CardReaderException exception = assertThrows(CardReaderException.class,
                () -> TestCards.reader(terminals, observer).readCard());
        assertEquals("Card is not present", exception.getMessage());
    }

    /**
     * Builds a new parser factory on each call and parses the bytes as a driver card.
     */
    private static DriverCardDtcoData parse(byte[] download) throws Exception {
        return new DtcoParserFactoryBuilder().build().createFor(DriverCardDtcoData.class)
                .parse(new ByteArrayInputStream(download));
    }

    /**
     * The expected card number and names are those in the test card files that TestCards reads.
     */
    private static void assertIdentification(Identification identification) {
        assertEquals("DF00000012345601", identification.getCardIdentification().getCardNumber().getCardId());
        DriverCardHolderIdentification holder = identification.getDriverCardHolderIdentification();
        assertEquals("Meier", holder.getCardHolderName().getHolderSurname().getValue().getValue());
        assertEquals("Hans Peter", holder.getCardHolderName().getHolderFirstNames().getValue().getValue());
    }
}
