/*
 * Helpers that load driver-card downloads, present one in a set of directory-controlled terminals,
 * and build a CardReaderImpl over those terminals. blocks filters a download by walking its block
 * layout. insert must run before any read, because the terminals find the card through the
 * "contact" file that names the written image. reader combines a real ApduFacadeImpl with a
 * CardScannerImpl whose proxy lists the given terminals.
 */
package com.solraria.tisweb.dmm.tacho.cardreader.core;

import com.solraria.tisweb.dmm.tacho.cardreader.api.CardScanner;
import com.solraria.tisweb.dmm.tacho.cardreader.api.observer.SmartCardTerminalObserver;
import com.solraria.tisweb.dmm.tacho.cardreader.core.apdu.ApduFacadeImpl;
import com.solraria.tisweb.dmm.tacho.cardreader.core.observer.TestTerminals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminals;

import org.mockito.Mockito;

/**
 * The driver-card download files of the parser tests (004_core) served by the smart-card terminal
 * stand-in, and the reader wired as the blueprint wires it.
 */
final class TestCards {

    static final String GEN_1 = "driver-card-gen1.ddd";
    static final String GEN_2 = "driver-card-gen2.ddd";

    private TestCards() {
    }

    static byte[] download(String name) throws IOException {
        // The path is relative to the working directory, so these tests need the module folder as
        // their working directory. The files come from the parser module's test resources.
        return Files.readAllBytes(Paths.get("..", "004_core", "src", "test", "resources", "cards", name));
    }

    static CardTerminals insert(Path directory, byte[] download) throws Exception {
        CardTerminals terminals = TestTerminals.standIn(directory);
        // The image is written first and the "contact" file naming it second, so the terminals see
        // a card only once its image exists.
        Path image = Files.write(directory.resolve("card.ddd"), download);
        Files.writeString(directory.resolve("contact"), image.toString());
        return terminals;
    }

    static CardScanner scanner(CardTerminals terminals) throws CardException {
        TerminalProxy proxy = Mockito.mock(TerminalProxy.class);
        // thenAnswer calls terminals.list() on every request rather than once. Changes made after
        // the scanner is built are therefore seen.
        Mockito.when(proxy.getTerminals()).thenAnswer(invocation -> terminals.list());
        return new CardScannerImpl(proxy);
    }

    static CardReaderImpl reader(CardTerminals terminals, SmartCardTerminalObserver observer) throws CardException {
        return new CardReaderImpl(new ApduFacadeImpl(), scanner(terminals), observer);
    }

    /**
     * Each block of the download (file id, mode, length, data) passed through the filter in
     * order: {@code blocks(d, (id, mode) -> ...)}.
     */
    static byte[] blocks(byte[] download, BlockFilter filter) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int position = 0;
        // Each header is five bytes: a two-byte file id, one mode byte and a two-byte big-endian
        // length. A trailing fragment shorter than five bytes is dropped. Example: the header 05
        // 20 01 00 80 gives id 0x0520, mode 1 and length 128, so the block spans 133 bytes.
        while (position + 5 <= download.length) {
            int fileId = ((download[position] & 0xFF) << 8) | (download[position + 1] & 0xFF);
            int length = ((download[position + 3] & 0xFF) << 8) | (download[position + 4] & 0xFF);
            if (filter.accept(fileId, download[position + 2])) {
                // Copies the header and the data together. If a kept block's declared length runs
                // past the end of the array, this write throws IndexOutOfBoundsException.
                out.write(download, position, 5 + length);
            }
            // The position moves past every block, whether it was kept or not, so the filter sees
            // each block once and in order.
            position += 5 + length;
        }
        return out.toByteArray();
    }

    interface BlockFilter {
        /**
         * The mode arrives as the signed byte from the array, so values above 0x7F are negative.
         */
        boolean accept(int fileId, int mode);
    }
}
