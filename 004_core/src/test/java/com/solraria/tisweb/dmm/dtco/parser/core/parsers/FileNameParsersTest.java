/*
 * Checks the two name-based parsers. FileTypeParser maps a file name to a download type, and
 * DownloadDateParser extracts the download time. Each is tested under several naming patterns and
 * letter cases.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.parsers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.solraria.tisweb.dmm.dtco.parser.api.FileType;

import java.io.File;
import java.time.Instant;
import java.util.Optional;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.api.Test;

class FileNameParsersTest {


    /**
     * JUnit converts the second column of each row to the FileType constant of that name; the
     * extensions mix upper and lower case to show that matching ignores case.
     */
    @ParameterizedTest
    @CsvSource({
            "M_20230131_1530_W-123_VIN.DDD, VEHICLE_UNIT",
            "V_W123_20230131_1530.tgd, VEHICLE_UNIT",
            "F__W123_________2301311530.V1B, VEHICLE_UNIT",
            "C_20230131_1530_Hans_Meier.ddd, DRIVER_CARD",
            "C_Hans_Meier_20230131_1530.TGD, DRIVER_CARD",
            "F__HANS_MEIER____2301311530.C1B, DRIVER_CARD",
            "S_20230131_1530_W-123.DDD, VDO",
            "S_20230131_1530_W-123.A1B, VDO",
            "R_20230131_1530_TERM01.EDK, EDK"
    })
    void fileTypeFromEachNamingRule(String name, FileType expected) {
        assertEquals(Optional.of(expected), FileTypeParser.getForFile(new File(name)));
    }

    @Test
    void frenchNameOfWrongLengthAndUnknownNamesHaveNoType() {
        // A name in the fixed-width pattern but of the wrong length gets no type; so does a name
        // with an unknown leading letter and an otherwise valid layout.
        assertFalse(FileTypeParser.getForFile(new File("SHORT2301311530.C1B")).isPresent());
        assertFalse(FileTypeParser.getForFile(new File("X_20230131_1530.DDD")).isPresent());
    }

    /**
     * Expected times are UTC, so the name's digits carry no zone. A two-digit year followed by
     * month, day, hour and minute must give the same instant as the eight-digit date with the
     * time.
     */
    @ParameterizedTest
    @CsvSource({
            "C_20230131_1530_Hans_Meier.DDD, 2023-01-31T15:30:00Z",
            "V_W123_20230201_0745.tgd, 2023-02-01T07:45:00Z",
            "F__HANS_MEIER____2301311530.c1b, 2023-01-31T15:30:00Z",
            "R_20230131_2359_TERM01.edk, 2023-01-31T23:59:00Z"
    })
    void downloadDateFromEachNamingRule(String name, String expected) {
        assertEquals(Optional.of(Instant.parse(expected)), DownloadDateParser.getDownloadDateFromName(name));
    }

    @Test
    void nameWithoutDateHasNoDownloadDate() {
        assertFalse(DownloadDateParser.getDownloadDateFromName("card.ddd").isPresent());
        // A null name returns empty rather than throwing.
        assertFalse(DownloadDateParser.getDownloadDateFromName(null).isPresent());
    }
}
