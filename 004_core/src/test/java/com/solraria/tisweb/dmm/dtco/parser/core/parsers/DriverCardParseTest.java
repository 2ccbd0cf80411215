/*
 * Parses generated driver card downloads through the parser factory and checks the resulting model
 * against the constants the test data was built from. Two shared helpers check identification and
 * daily activity, so the same expectations apply to a generation 1 card, to both parts of a
 * generation 2 card and to the identification-only parse. The remaining tests cover recognising
 * the file type from content and two kinds of broken input: a truncated file and an events block
 * shorter than its record counts.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.parsers;

import static com.solraria.tisweb.dmm.dtco.parser.core.testdata.DriverCardDownloadFiles.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solraria.tisweb.dmm.domain.file.FileType;
import com.solraria.tisweb.dmm.dtco.parser.api.DtcoDataParserFactory;
import com.solraria.tisweb.dmm.dtco.parser.api.DtcoException;
import com.solraria.tisweb.dmm.dtco.parser.api.exception.DetailedDtcoException;
import com.solraria.tisweb.dmm.dtco.parser.api.model.ActivityChangeInfo;
import com.solraria.tisweb.dmm.dtco.parser.api.model.BorderCrossingRecord;
import com.solraria.tisweb.dmm.dtco.parser.api.model.CardActivityDailyRecord;
import com.solraria.tisweb.dmm.dtco.parser.api.model.CardDownload;
import com.solraria.tisweb.dmm.dtco.parser.api.model.CardDtcoGeneration1;
import com.solraria.tisweb.dmm.dtco.parser.api.model.CardDtcoGeneration2;
import com.solraria.tisweb.dmm.dtco.parser.api.model.CardEventRecord;
import com.solraria.tisweb.dmm.dtco.parser.api.model.CardIdentification;
import com.solraria.tisweb.dmm.dtco.parser.api.model.CardVehicleRecord;
import com.solraria.tisweb.dmm.dtco.parser.api.model.DriverCardDtcoData;
import com.solraria.tisweb.dmm.dtco.parser.api.model.DriverCardHolderIdentification;
import com.solraria.tisweb.dmm.dtco.parser.api.model.DriverIdentificationDtcoData;
import com.solraria.tisweb.dmm.dtco.parser.api.model.EventFaultType;
import com.solraria.tisweb.dmm.dtco.parser.api.model.Identification;
import com.solraria.tisweb.dmm.dtco.parser.api.model.LoadType;
import com.solraria.tisweb.dmm.dtco.parser.api.model.NationCode;
import com.solraria.tisweb.dmm.dtco.parser.api.model.NationNumeric;
import com.solraria.tisweb.dmm.dtco.parser.core.ParsingErrorCodes;
import com.solraria.tisweb.dmm.dtco.parser.core.parsers.root.DtcoParserFactoryBuilder;

import java.io.ByteArrayInputStream;
import java.time.Instant;
import java.util.Arrays;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class DriverCardParseTest {

    private final DtcoDataParserFactory factory = new DtcoParserFactoryBuilder().build();

    /**
     * The parser is chosen by the requested result type, and the card is read from an in-memory
     * stream; any parse failure propagates as an exception.
     */
    private DriverCardDtcoData parse(byte[] card) throws Exception {
        return factory.createFor(DriverCardDtcoData.class).parse(new ByteArrayInputStream(card));
    }

    private static void assertIdentification(Identification identification) {
        CardIdentification card = identification.getCardIdentification();
        // The card id must be the card number followed by the replacement index and then the
        // renewal index, joined in that order.
        assertEquals(CARD_NUMBER + REPLACEMENT_INDEX + RENEWAL_INDEX, card.getCardNumber().getCardId());
        // The issuing state is compared as the NationCode derived from the numeric German nation
        // constant.
        assertEquals(NationCode.getByNationNumeric(GERMANY), card.getCardIssuingMemberStateNationCode());
        assertEquals(Optional.of(EXPIRY), card.getCardExpiryDate());
        DriverCardHolderIdentification holder = identification.getDriverCardHolderIdentification();
        // Names are unwrapped twice: the holder name part holds an EncodedString, and that
        // object's value is the text.
        assertEquals(SURNAME, holder.getCardHolderName().getHolderSurname().getValue().getValue());
        assertEquals(FIRST_NAMES, holder.getCardHolderName().getHolderFirstNames().getValue().getValue());
    }

    /**
     * Requires exactly one record per entry of DAYS, in file order, so a missing or reordered day
     * fails on the date check.
     */
    private static void assertActivity(List<CardActivityDailyRecord> days) {
        assertEquals(DAYS.length, days.size());
        for (int d = 0; d < DAYS.length; d++) {
            // Day d is expected at DAY1 plus d whole days; for example, the third record must be
            // dated DAY1 plus 2 days.
            Instant day = DAY1.plus(d, ChronoUnit.DAYS);
            CardActivityDailyRecord record = days.get(d);
            assertEquals(Optional.of(day), record.getActivityRecordDate());
            List<ActivityChangeInfo> changes = record.getActivityChangeInfos();
            assertEquals(DAYS[d].length, changes.size());
            for (int c = 0; c < DAYS[d].length; c++) {
                // Each change in DAYS is a pair: index 0 is the activity value and index 1 the
                // minutes after the day's start. For example, a pair with 90 must give the day's
                // instant plus 1 hour 30 minutes.
                assertEquals(ActivityChangeInfo.Activity.getByValue(DAYS[d][c][0]), changes.get(c).getActivity());
                assertEquals(Optional.of(day.plus(DAYS[d][c][1], ChronoUnit.MINUTES)), changes.get(c).getActivityChange());
            }
        }
    }

    @Test
    void generation1CardParsesFully() throws Exception {
        DriverCardDtcoData data = parse(generation1Card());

        // A generation 1 file must not produce any generation 2 part.
        assertFalse(data.getCardDtcoGeneration2().isPresent());
        assertEquals("12345678", data.getIc().getIcSerialNumber());
        CardDtcoGeneration1 gen1 = data.getCardDtcoGeneration1();
        assertIdentification(gen1.getIdentification().get());
        // flatMap chains the two Optionals, so a missing download block and a missing timestamp
        // both give empty.
        assertEquals(Optional.of(LAST_DOWNLOAD), gen1.getCardDownload().flatMap(CardDownload::getLastCardDownload));
        // The licence number is trimmed before comparing, so any padding kept in the field does
        // not matter.
        assertEquals("B072RRE2I55", gen1.getDrivingLicenseInfo().get().getDrivingLicenceNumber().trim());
        assertActivity(gen1.getActivityData().get().getCardActivityDailyRecords());

        List<CardVehicleRecord> vehicles = gen1.getVehicleUsed().get().getCardVehicleRecords();
        // Vehicles must keep their order in the file, VRN_A before VRN_B.
        assertEquals(List.of(VRN_A, VRN_B), vehicles.stream()
                .map(v -> v.getVehicleRegistration().getVehicleRegistrationNumber().getVehicleRegNumber().getValue())
                .collect(Collectors.toList()));
        assertEquals(100350, vehicles.get(0).getVehicleOdometerEnd());
        assertEquals(2, gen1.getPlaces().get().getPlaceRecords().size());

        // The first record of the first event group must be a general card conflict.
        CardEventRecord event = gen1.getCardEventData().get().getCardEventDataList().get(0).getCardEventRecords().get(0);
        assertEquals(EventFaultType.GENERAL_CARD_CONFLICT, event.getEventType());
        // The second fault group must hold exactly one record.
        assertEquals(1, gen1.getCardFaultData().get().getCardFaultDataList().get(1).getCardFaultRecords().size());
        assertEquals(NationNumeric.GERMANY, gen1.getControlActivityData().get().getControlVehicleRegistration()
                .getVehicleRegistrationNation());
        // Each generation 1 block here is an Optional, so get() also asserts that the block was
        // found.
        assertEquals(1, gen1.getSpecificConditions().get().getSpecificConditionRecords().size());
    }

    @Test
    void generation2CardParsesBothParts() throws Exception {
        DriverCardDtcoData data = parse(generation2Card());

        // Calls get() without a check, because a generation 2 file must yield a generation 2 part.
        CardDtcoGeneration2 gen2 = data.getCardDtcoGeneration2().get();
        assertIdentification(gen2.getIdentification());
        // The generation 1 part of the same file must carry the same identification, so both parts
        // of the card are parsed.
        assertIdentification(data.getCardDtcoGeneration1().getIdentification().get());
        // Generation 2 getters return the blocks directly rather than as Optionals, unlike the
        // generation 1 ones above.
        assertEquals(Optional.of(LAST_DOWNLOAD), gen2.getCardDownload().getLastCardDownload());
        assertActivity(gen2.getActivityData().getCardActivityDailyRecords());
        assertEquals(2, gen2.getApplicationIdentification().getNoOfGnssPlaces());
        CardVehicleRecord first = gen2.getVehicleUsed().getCardVehicleRecords().get(0);
        assertEquals(Optional.of(VIN_A), first.getVehicleIdentificationNumber());
        assertEquals(11, gen2.getCardEventData().getCardEventDataList().size());
        // Exactly one vehicle unit record has a timestamp; the others must still parse, with an
        // empty timestamp.
        assertEquals(1, gen2.getVehicleUnitsUsed().getCardVehicleUnitUsed().getCardVehicleUnitRecords().stream()
                .filter(r -> r.getTimeStamp().isPresent()).count());
        // The latitude of the first continuous driving record is compared as the integer the
        // coordinate stores.
        assertEquals(52305, gen2.getGnssPlaces().getGnssContinousDriving().getGnssContinousDrivingRecords().get(0)
                .getGnssPlaceRecord().getGeoCoordinates().getLatitude().getValue());
        BorderCrossingRecord crossing = gen2.getBorderCrossings().getCardBorderCrossings().getCardBorderCrossingRecords().get(0);
        // The first border crossing must name Austria as the country entered and carry the
        // odometer reading from the file.
        assertEquals(NationNumeric.AUSTRIA, crossing.getCountryEntered());
        assertEquals(100200, crossing.getVehicleOdometerValue());
        // The first load type entry must read as goods.
        assertEquals(LoadType.GOODS, gen2.getLoadTypeEntries().getCardLoadTypeEntries().getCardLoadTypeEntryRecords()
                .get(0).getLoadTypeEntered());
    }

    @Test
    void identificationParseReadsHolderOfBothGenerations() throws Exception {
        // The identification-only parse must accept both card generations and find the holder each
        // time.
        for (byte[] card : List.of(generation1Card(), generation2Card())) {
            DriverIdentificationDtcoData data = factory.createFor(DriverIdentificationDtcoData.class)
                    .parse(new ByteArrayInputStream(card));
            assertIdentification(data.get().get());
        }
    }

    @Test
    void cardFileIsRecognisedByContent() {
        // A neutral file name forces the type to be recognised from the bytes alone.
        assertEquals(Optional.of(FileType.DC), UploadedFileTypeParser.checkFileType("unnamed.bin", generation2Card()));
    }

    @Test
    void cardCutShortInItsLastBlockIsNotParsed() {
        byte[] card = generation1Card();
        // Dropping the last ten bytes cuts into the final block; the parse must fail with
        // DtcoException rather than return a partly filled result.
        assertThrows(DtcoException.class, () -> parse(Arrays.copyOf(card, card.length - 10)));
    }

    @Test
    void eventsBlockShorterThanItsRecordCountsGivesSizeErrorCode() {
        // Expects the detailed subtype so that its error code can be read.
        DetailedDtcoException e = assertThrows(DetailedDtcoException.class,
                () -> parse(generation1CardWithShortEventsBlock()));
        // The code must name the generation 1 events block length, not a generic read failure.
        assertEquals(ParsingErrorCodes.EVENTS_DATA_GEN_1_BLOCK_INVALID_LENGTH, e.getErrorCode());
    }
}
