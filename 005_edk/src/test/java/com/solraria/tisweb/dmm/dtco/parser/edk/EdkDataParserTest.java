/*
 * Checks that EdkDataParser splits a fixed-width record into its fields and judges the file by its
 * length and by a trailing checksum. The checksum is the uppercase hex MD5 of the record's
 * ISO-8859-1 bytes. The tests cover a valid file, a last name with a byte above ASCII, a lowercase
 * checksum that is rejected while the fields are still read, and an extra byte that is reported as
 * a length error.
 */
package com.solraria.tisweb.dmm.dtco.parser.edk;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solraria.tisweb.dmm.dtco.parser.api.model.EdkData;
import com.solraria.tisweb.dmm.dtco.parser.api.model.EdkDataValid;
import com.solraria.tisweb.dmm.dtco.parser.api.model.NationAlpha;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;

import org.junit.jupiter.api.Test;

class EdkDataParserTest {

    // tag(10) terminal(6) card number(16) country(3) first name(10) last name(10) HHmmddMMyyyy(12)
    private static final String DATA = "TAG0000001TERM01DF00000012345600D  Hans      Meier     143005062023";

    /**
     * Hashes the ISO-8859-1 bytes and writes each digest byte as two uppercase hex digits, which
     * gives 32 characters for the 16-byte MD5 digest.
     */
    private static String md5(String data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data.getBytes(StandardCharsets.ISO_8859_1))) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    @Test
    void parsesFieldsOfFileWithValidChecksum() throws Exception {
        // The checksum follows the record directly, with no separator, and the whole file is sent
        // as ASCII bytes.
        EdkData data = new EdkDataParser().parse((DATA + md5(DATA)).getBytes(StandardCharsets.US_ASCII));

        assertEquals(EdkDataValid.CHECKSUM_VALID, data.getEdkDataValid());
        assertEquals("TAG0000001", data.getTagId());
        assertEquals("DF00000012345600", data.getCardNumber());
        assertEquals(NationAlpha.getByValue("D"), data.getCountryCode());
        assertEquals("Meier", data.getLastName());
        assertEquals(Instant.parse("2023-06-05T14:30:00Z"), data.getTimestamp());
    }

    @Test
    void aNameWithABytePastAsciiKeepsItsChecksumAndLetter() throws Exception {
        String data = DATA.replace("Meier ", "M\u00fcller");
        // In ISO-8859-1 the u-umlaut is a single byte, so the file has the same byte count and the
        // same bytes as the ones the checksum was computed from.
        byte[] file = (data + md5(data)).getBytes(StandardCharsets.ISO_8859_1);

        EdkData parsed = new EdkDataParser().parse(file);

        assertEquals(EdkDataValid.CHECKSUM_VALID, parsed.getEdkDataValid());
        assertEquals("M\u00fcller", parsed.getLastName());
    }

    @Test
    void lowerCaseOrWrongChecksumIsInvalidButStillParsed() throws Exception {
        // The hex digits are the same and only their case differs, so the parser has to compare
        // the checksum case-sensitively to give CHECKSUM_INVALID.
        EdkData data = new EdkDataParser().parse((DATA + md5(DATA).toLowerCase()).getBytes(StandardCharsets.US_ASCII));

        assertEquals(EdkDataValid.CHECKSUM_INVALID, data.getEdkDataValid());
        assertEquals("Hans", data.getFirstName());
    }

    @Test
    void wrongLengthIsReportedBeforeChecksum() throws Exception {
        // One byte past a correct checksum must still give LENGTH_INVALID, so the length check
        // decides before the checksum check does.
        EdkData data = new EdkDataParser().parse((DATA + md5(DATA) + "X").getBytes(StandardCharsets.US_ASCII));

        assertEquals(EdkDataValid.LENGTH_INVALID, data.getEdkDataValid());
    }
}
