/*
 * Tests DefaultDriverCardService with a mocked CardReader that returns CardImages downloads, so
 * each service call runs the real parser. Each test stubs only the reader method its service call
 * uses: readIdentificationWithActivity for the driver list, readIdentification for the single
 * driver without first activity, readCard for the full dump, and updateCardDownloadTimestamp for
 * the write.
 */
package com.solraria.tisweb.osgi.dmm.device.core.drivercard;

import com.solraria.tisweb.dmm.dtco.parser.api.model.Generation;
import com.solraria.tisweb.dmm.tacho.cardreader.api.CardReader;
import com.solraria.tisweb.dmm.tacho.cardreader.api.CardReaderException;
import com.solraria.tisweb.dmm.tacho.cardreader.api.DownloadDateUpdateException;
import com.solraria.tisweb.osgi.dmm.device.api.drivercard.DriverIdentification;
import com.solraria.tisweb.osgi.dmm.device.core.CardImages;

import java.time.Instant;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

/**
 * The driver-card service over the real parser; the card reader is a mock handing out card
 * downloads.
 */
class DefaultDriverCardServiceTest {

    private final CardReader cardReader = mock(CardReader.class);
    /**
     * JUnit creates a new test instance for each method, so every test gets a fresh mock and
     * service.
     */
    private final DefaultDriverCardService service = new DefaultDriverCardService(cardReader);

    @Test
    void identifiesTheDriverOfTheConnectedCard() throws Exception {
        when(cardReader.readIdentificationWithActivity()).thenReturn(Optional.of(CardImages.card(false, false)));

        List<DriverIdentification> drivers = service.getDriverInfoFromConnectedDriverCards();

        // One connected card gives exactly one driver.
        assertEquals(1, drivers.size());
        DriverIdentification driver = drivers.get(0);
        assertEquals(CardImages.SURNAME, driver.getLastName());
        assertEquals(CardImages.FIRST_NAMES, driver.getFirstName());
        assertEquals(CardImages.CARD_ID, driver.getDriverCardDriverId());
        // The issuer "D" is what the service derives from the nation code byte that CardImages
        // writes.
        assertEquals("D", driver.getDriverCardIssuer());
        assertEquals(Generation.GEN_1, driver.getGeneration());
    }

    @Test
    void cardWithGeneration2ApplicationIsReportedAsGen2() throws Exception {
        when(cardReader.readIdentification()).thenReturn(Optional.of(CardImages.card(true, false)));

        Optional<DriverIdentification> driver = service.getDriverInfoWithoutFirstActivityFromConnectedDriverCard();

        // A card with both applications is reported as GEN_2.
        assertEquals(Generation.GEN_2, driver.orElseThrow().getGeneration());
    }

    @Test
    void unreadableCardGivesNoDriver() throws Exception {
        when(cardReader.readIdentificationWithActivity()).thenThrow(new CardReaderException("Card is not present"));

        // A reader failure becomes an empty list rather than an exception.
        assertTrue(service.getDriverInfoFromConnectedDriverCards().isEmpty());
    }

    @Test
    void fullDumpIsHandedOutOnlyWithItsLastCardDownload() throws Exception {
        byte[] valid = CardImages.card(false, true);
        // The first call returns the image with a last card download and the second returns one
        // without. The second read must therefore give empty.
        when(cardReader.readCard()).thenReturn(valid, CardImages.card(false, false));

        assertArrayEquals(valid, service.readDataFromDriverCard().orElseThrow());
        assertEquals(Optional.empty(), service.readDataFromDriverCard());
    }

    @Test
    void driverInfoFromGivenBytes() throws Exception {
        // getDriverInfo parses the given bytes directly, without the reader.
        assertEquals(CardImages.SURNAME, service.getDriverInfo(CardImages.card(true, true)).orElseThrow().getLastName());
    }

    @Test
    void downloadTimestampUpdateIsPassedToTheCardAndItsRefusalSwallowed() throws Exception {
        Instant now = Instant.parse("2024-01-01T10:00:00Z");
        // The service must swallow the refusal. The test passes only if the call returns normally.
        doThrow(new DownloadDateUpdateException("refused")).when(cardReader).updateCardDownloadTimestamp(now);

        service.updateCardDownloadTimeStamp(now);

        // Shows the instant reached the reader unchanged.
        verify(cardReader).updateCardDownloadTimestamp(now);
    }
}
