/*
 * Checks the common file name that FilenamesFactory.buildDc gives a driver-card download. The name
 * is made of the prefix C, the download date and minute in the zone passed in, the first-name
 * initial, the cleaned surname, the card number and .DDD. With a null zone the time comes out in
 * UTC, as the first case shows.
 */
package com.solraria.tisweb.dmm.dtco.parser.filename;

import com.solraria.tisweb.dmm.dtco.parser.api.model.NationAlpha;

import java.time.Instant;
import java.time.ZoneId;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class FilenamesFactoryTest {

    /**
     * Returns a builder for one valid card so that each test changes only the fields it checks
     * before calling build.
     */
    private static DriverCardIdentificationData.DriverCardIdentificationDataBuilder card() {
        return DriverCardIdentificationData.builder()
                .downloadDate(Instant.parse("2024-03-05T22:07:59Z"))
                .driverFirstName("Hans Peter")
                .driverLastName("Meier")
                .cardIssuingMemberState(NationAlpha.GERMANY)
                .driverCardId(DriverCardIdentificationData.DriverCardId.of("DF000000123456"))
                .generation(Generation.GEN_2);
    }

    @Test
    void commonNameCarriesUtcDownloadTimeInitialSurnameAndCardNumber() {
        // The download instant 22:07:59Z appears as 2207, so the seconds are cut off, not rounded
        // up to 2208.
        assertEquals("C_20240305_2207_H_MEIER_DF000000123456.DDD",
                new FilenamesFactory().buildDc(card().build(), null).getCommonName());
    }

    @Test
    void downloadTimeIsTakenInTheGivenZone() {
        // Berlin is one hour ahead of UTC on 5 March, so the same instant 22:07 UTC is named 2307.
        assertEquals("C_20240305_2307_H_MEIER_DF000000123456.DDD",
                new FilenamesFactory().buildDc(card().build(), ZoneId.of("Europe/Berlin")).getCommonName());
    }

    @Test
    void separatorsAndCharactersNotAllowedInFileNamesAreRemoved() {
        DriverCardIdentificationData data = card().driverFirstName(" élodie").driverLastName("de la Cruz_O'Neil/Smith").build();
        // The leading space of the first name is dropped and its initial becomes É. In the
        // surname, spaces turn into hyphens, _ and / vanish and the apostrophe stays.
        assertEquals("C_20240305_2207_É_DE-LA-CRUZO'NEILSMITH_DF000000123456.DDD",
                new FilenamesFactory().buildDc(data, null).getCommonName());
    }
}
