/*
 * Parses generated vehicle unit, Vdo and EDK downloads and checks both the raw model and the
 * facades built from it. The parameterized tests run each generation, 1, 2 and 2v2 (tagged 22),
 * through the same expectations, and switch between branches only where the model types differ.
 * Further tests cover the identification-only parses, the rejection of a file with no known block,
 * and type detection by content for every upload kind. The last test uses an EDK file whose
 * checksum no longer matches its fields.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.parsers;

import static com.solraria.tisweb.dmm.dtco.parser.core.testdata.VehicleUnitDownloadFiles.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solraria.tisweb.dmm.domain.file.FileType;
import com.solraria.tisweb.dmm.dtco.parser.api.DtcoDataParserFactory;
import com.solraria.tisweb.dmm.dtco.parser.api.blocks.VehicleUnitBlock;
import com.solraria.tisweb.dmm.dtco.parser.api.exception.DetailedDtcoException;
import com.solraria.tisweb.dmm.dtco.parser.api.facade.ParserApiFacadeFactory;
import com.solraria.tisweb.dmm.dtco.parser.api.facade.Vdo;
import com.solraria.tisweb.dmm.dtco.parser.api.facade.VehicleUnit;
import com.solraria.tisweb.dmm.dtco.parser.api.model.ActivityChangeInfo;
import com.solraria.tisweb.dmm.dtco.parser.api.model.DtcoData;
import com.solraria.tisweb.dmm.dtco.parser.api.model.EdkData;
import com.solraria.tisweb.dmm.dtco.parser.api.model.EdkDataValid;
import com.solraria.tisweb.dmm.dtco.parser.api.model.EventFaultType;
import com.solraria.tisweb.dmm.dtco.parser.api.model.Generation;
import com.solraria.tisweb.dmm.dtco.parser.api.model.NationCode;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VdoDtcoData;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VdoVehicleSpeedProfilesData;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VdoIdentificationDtcoData;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VehicleUnitDtcoData;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VehicleUnitDtcoGeneration1;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VehicleUnitIdentificationDtcoData;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VuCalibrationRecord;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VuCalibrationRecord2v2;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VuDataActivities;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VuDataAtVehicleStop;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VuEventRecord;
import com.solraria.tisweb.dmm.dtco.parser.core.ParsingErrorCodes;
import com.solraria.tisweb.dmm.dtco.parser.core.parsers.root.DtcoParserFactoryBuilder;
import com.solraria.tisweb.dmm.dtco.parser.core.testdata.DriverCardDownloadFiles;
import com.solraria.tisweb.dmm.dtco.parser.edk.EdkDataParser;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

class VehicleUnitParseTest {

    private final DtcoDataParserFactory factory = new DtcoParserFactoryBuilder().build();

    /**
     * Generic over the result type, so one helper serves the full, identification and Vdo parses.
     */
    private <T extends DtcoData> T parse(Class<T> type, byte[] file) throws Exception {
        return factory.createFor(type).parse(new ByteArrayInputStream(file));
    }

    /**
     * The first argument is a generation tag, and 22 stands for 2v2; the tests compare the tag,
     * not the file.
     */
    static Stream<Arguments> generations() {
        return Stream.of(Arguments.of(1, generation1()), Arguments.of(2, generation2()), Arguments.of(22, generation2v2()));
    }

    @ParameterizedTest
    @MethodSource("generations")
    void vehicleUnitDownloadIsReadAsTheProgramReadsIt(int generation, byte[] file) throws Exception {
        VehicleUnit vu = new ParserApiFacadeFactory().getVehicleUnit(parse(VehicleUnitDtcoData.class, file));

        // Files of both generation 2 and 2v2 must report GEN_2; only tag 1 maps to GEN_1.
        assertEquals(generation == 1 ? Generation.GEN_1 : Generation.GEN_2, vu.getGeneration());
        // The vrn is trimmed before comparing, so padding in the stored field is ignored.
        assertEquals(Optional.of(VRN), vu.getVrn().map(String::trim));
        assertEquals(VIN, vu.getVin());
        assertEquals(Optional.of(NationCode.getByNationNumeric(GERMANY)), vu.getRegistrationCountry());
        assertEquals(Optional.of(DOWNLOAD), vu.getDownloadDate());
        assertEquals(Optional.of(LAST_ACTIVITY), vu.getLastActivityTime());
        // Every block the enum defines must be reported, in enum order.
        assertEquals(Arrays.asList(VehicleUnitBlock.values()), vu.getAvailableBlocks());
        assertEquals(Optional.of(TYRE_SIZE), vu.getTyreSize());
        // 2v2 calibration records have their own type and getter; both branches expect one record
        // with the same tyre circumference and old time.
        if (generation == 22) {
            List<VuCalibrationRecord2v2> records = vu.getCalibrationRecords2v2();
            assertEquals(1, records.size());
            assertEquals(TYRE_CIRCUMFERENCE_MM, records.get(0).getTyreCircumferenceL());
            assertEquals(Optional.of(CALIBRATION), records.get(0).getOldTimeValue());
        } else {
            List<VuCalibrationRecord> records = vu.getCalibrationRecords();
            assertEquals(1, records.size());
            assertEquals(TYRE_CIRCUMFERENCE_MM, records.get(0).getTyreCircumferenceL());
            assertEquals(Optional.of(CALIBRATION), records.get(0).getOldTimeValue());
        }
    }

    @Test
    void generation1BlocksHoldTheirRecords() throws Exception {
        // get() also asserts that the file produced a generation 1 part.
        VehicleUnitDtcoGeneration1 vu = parse(VehicleUnitDtcoData.class, generation1()).getGeneration1().get();

        List<VuDataActivities> days = vu.getActivities();
        assertEquals(DAYS.length, days.size());
        // Takes the activity changes of the first day; the second change is compared below.
        List<ActivityChangeInfo> changes = days.get(0).getVuActivityDailyData().getActivityChangeInfos();
        assertEquals(ActivityChangeInfo.Activity.getByValue(DAYS[0][1][0]), changes.get(1).getActivity());
        // The card insertion record of the second day must carry the surname constant of the
        // driver card test data, so both data sets share it.
        assertEquals(DriverCardDownloadFiles.SURNAME, days.get(1).getVuCardIWData().getVuCardIWRecords().get(0)
                .getCardHolderName().getHolderSurname().getValue().getValue());
        VuEventRecord event = vu.getEventsAndFaults().get().getVuEventData().getVuEventRecords().get(0);
        assertEquals(EventFaultType.getByValue(2), event.getEventType());
        // The first detailed speed block must hold 60 per-second speeds.
        assertEquals(60, vu.getDetailedSpeed().get().getVuDetailedSpeedData().getVuDetailedSpeedBlocks().get(0)
                .getSpeedsPerSecond().size());
    }

    @ParameterizedTest
    @MethodSource("generations")
    void identificationParseFindsTheVehicleAndItsBlocks(int generation, byte[] file) throws Exception {
        VehicleUnitIdentificationDtcoData vu = parse(VehicleUnitIdentificationDtcoData.class, file);

        assertTrue(vu.isVuIdentification());
        assertTrue(vu.isVuBlocks());
        // For every generation, the identification parse must list exactly one data file.
        assertEquals(1, vu.getDataFiles().size());
    }

    static Stream<Arguments> vdoVersions() {
        // Tags match the unit tests: 1 is read into DtcoVersion3, 2 into DtcoVersion4 and 22 into
        // DtcoVersion4v1, as the selections below show.
        return Stream.of(Arguments.of(1, vdo(1)), Arguments.of(2, vdo(2)), Arguments.of(22, vdo(22)));
    }

    @ParameterizedTest
    @MethodSource("vdoVersions")
    void vdoDownloadIsReadAsTheProgramReadsIt(int generation, byte[] file) throws Exception {
        VdoDtcoData data = parse(VdoDtcoData.class, file);
        Vdo vdo = new ParserApiFacadeFactory().getVdo(data);

        assertEquals(Optional.of(VRN), vdo.getVrn().map(String::trim));
        assertEquals(VIN, vdo.getVin());
        // the version 4 facade takes the nation from calibration data, which it never has
        assertEquals(generation == 2 ? Optional.empty() : Optional.of(NationCode.getByNationNumeric(GERMANY)),
                vdo.getRegistrationCountry());
        assertEquals(Optional.of(DOWNLOAD), vdo.getDownloadDate());
        assertEquals(Optional.of(LAST_ACTIVITY), vdo.getLastActivityTime());
        // Picks the version object by tag, because each version has its own class with the same
        // getters.
        VdoVehicleSpeedProfilesData profiles = generation == 1 ? data.getDtcoVersion3().getVehicleSpeedProfilesData()
                : generation == 2 ? data.getDtcoVersion4().getVehicleSpeedProfilesData()
                : data.getDtcoVersion4v1().getVehicleSpeedProfilesData();
        // Fifteen profile borders are expected, and the first profile's sixteenth zone must hold
        // 16 * 60.
        assertEquals(15, profiles.getSpeedProfileBorders().size());
        assertEquals(16 * 60, profiles.getSpeedProfiles().getSpeedProfiles().get(0).getSpeedPeriodZone16());
        VuDataAtVehicleStop stop = generation == 1 ? data.getDtcoVersion3().getDataAtVehicleStop()
                : generation == 2 ? data.getDtcoVersion4().getDataAtVehicleStop() : data.getDtcoVersion4v1().getDataAtVehicleStop();
        // Records at vehicle stop are kept as text, here a run of hex digit pairs.
        assertEquals("0102030405060708", stop.getDataAtVehicleStopRecords().getRecords().get(0));
    }

    @ParameterizedTest
    @MethodSource("vdoVersions")
    void vdoIdentificationParseFindsTheVehicleAndTheVdoBlocks(int generation, byte[] file) throws Exception {
        VdoIdentificationDtcoData vdo = parse(VdoIdentificationDtcoData.class, file);

        // Both the identification flag and the blocks flag must be set for every Vdo version.
        assertTrue(vdo.isVdoIdentification());
        assertTrue(vdo.isVdoBlocks());
    }

    @Test
    void fileWithoutAnyKnownBlockIsRejected() {
        // The six bytes match no block identifier the parser knows, so nothing can be read.
        DetailedDtcoException e = assertThrows(DetailedDtcoException.class,
                () -> parse(VehicleUnitDtcoData.class, new byte[]{0x12, 0x34, 0x56, 0x78, 0x11, 0x22}));

        // The error code must be the missing-identifier one, not a generic parse failure.
        assertEquals(ParsingErrorCodes.MISSING_EXPECTED_IDENTIFIER, e.getErrorCode());
    }

    @Test
    void uploadedFilesAreToldApartByContent() throws Exception {
        // The last name is padded with spaces to the field's fixed width of ten characters.
        String edk = edkFile("Meier     ");

        // No file name is passed, so every type must be recognised from the bytes alone.
        assertEquals(Optional.of(FileType.DC), UploadedFileTypeParser.checkFileType(null, DriverCardDownloadFiles.generation1Card()));
        assertEquals(Optional.of(FileType.VU), UploadedFileTypeParser.checkFileType(null, generation1()));
        assertEquals(Optional.of(FileType.VU), UploadedFileTypeParser.checkFileType(null, generation2()));
        assertEquals(Optional.of(FileType.VU), UploadedFileTypeParser.checkFileType(null, generation2v2()));
        assertEquals(Optional.of(FileType.VDO), UploadedFileTypeParser.checkFileType(null, vdo(1)));
        assertEquals(Optional.of(FileType.VDO), UploadedFileTypeParser.checkFileType(null, vdo(22)));
        assertEquals(Optional.of(FileType.EDK), UploadedFileTypeParser.checkFileType(null, edk.getBytes(StandardCharsets.US_ASCII)));
        // Three arbitrary bytes match no type and give empty.
        assertFalse(UploadedFileTypeParser.checkFileType(null, new byte[]{1, 2, 3}).isPresent());
    }

    @Test
    void tamperedEdkFileIsStillAnEdkFileWithAnInvalidChecksum() throws Exception {
        String valid = edkFile("Meier     ");
        // Changing one letter keeps every field length, so the layout still parses but the stored
        // checksum no longer matches.
        byte[] tampered = valid.replace("Meier     ", "Maier     ").getBytes(StandardCharsets.US_ASCII);

        // The untouched file must pass the checksum check.
        assertEquals(EdkDataValid.CHECKSUM_VALID, new EdkDataParser().parse(valid.getBytes(StandardCharsets.US_ASCII)).getEdkDataValid());
        EdkData data = new EdkDataParser().parse(tampered);
        assertEquals(EdkDataValid.CHECKSUM_INVALID, data.getEdkDataValid());
        // Fields are still read from a file with a bad checksum, and the padding is trimmed from
        // the last name.
        assertEquals("Maier", data.getLastName());
        // Recognising the file as EDK does not depend on its checksum being valid.
        assertEquals(Optional.of(FileType.EDK), UploadedFileTypeParser.checkFileType(null, tampered));
    }

    /** An EDK file after the layout of 005's templates/edk.xml, the checksum being the MD5 of the fields. */
    private static String edkFile(String lastName) throws Exception {
        // Concatenates the fixed-width fields in layout order; the checksum is computed over
        // exactly this text.
        String data = "TAG0000001TERM01" + DRIVER_CARD + "01D  Hans      " + lastName + "143005062023";
        StringBuilder hex = new StringBuilder();
        // MD5 over the US-ASCII bytes gives 16 bytes, which are appended as 32 upper-case hex
        // digits. %02X pads each byte to two digits, and Formatter prints a negative byte as
        // unsigned, so -1 becomes FF.
        for (byte b : MessageDigest.getInstance("MD5").digest(data.getBytes(StandardCharsets.US_ASCII))) {
            hex.append(String.format("%02X", b));
        }
        return data + hex;
    }
}
