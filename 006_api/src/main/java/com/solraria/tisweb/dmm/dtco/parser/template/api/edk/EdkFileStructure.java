/*
 * Describes a fixed-width EDK text record as one EdkFieldParameters (an offset and a length) per
 * field, and cuts each field out of a record string with substring and trim. The getters do not
 * depend on each other, but each needs its field parameters set, through the all-args constructor
 * or setters, and a record long enough to reach that field's end. getForName resolves simple class
 * names in this package for the XML template reader.
 */
package com.solraria.tisweb.dmm.dtco.parser.template.api.edk;

import com.solraria.tisweb.dmm.dtco.parser.api.model.NationAlpha;
import com.solraria.tisweb.dmm.dtco.parser.template.api.XmlParsingException;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * This class is used to parse EDK data
 *
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@SuppressWarnings("PMD.AbstractClassWithoutAbstractMethod")
public final class EdkFileStructure {

    /**
     * Twelve characters: hour, minute, day, month, then a four-digit year, with no separators.
     */
    private static final String DATE_FORMATTER = "HHmmddMMyyyy";
    private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern(DATE_FORMATTER);

    /**
     * A field is read from its offset (inclusive) to offset plus length (exclusive); a null field
     * makes its getter throw NullPointerException.
     */
    private EdkFieldParameters subTagId;
    private EdkFieldParameters subTerminalId;
    private EdkFieldParameters subCardNumber;
    private EdkFieldParameters subCountryCode;
    private EdkFieldParameters subFirstName;
    private EdkFieldParameters subLastName;
    private EdkFieldParameters subTimestamp;
    private EdkFieldParameters subChecksum;
    private EdkFieldParameters subEdkData;

    @SuppressWarnings("PMD.LawOfDemeter")
    public Class getForName(final String type) throws XmlParsingException {
        try {
            // The type is appended after a dot to this package's name, so it must be the simple
            // name of a class in this package.
            return Class.forName(EdkFileStructure.class.getPackage().getName() + "." + type);
        } catch (final ClassNotFoundException e) {
            throw new XmlParsingException("Class cannot be located", e);
        }
    }

    /**
     * Compares against the summed lengths of the eight fields other than subEdkData; a null string
     * throws NullPointerException.
     */
    public boolean isLengthValid(final String string) {
        return getEdkFileLength() == string.length();
    }

    public String getData(final String edkString) {
        // trim strips padding at both ends, so a field filled only with spaces yields an empty
        // string.
        return edkString.substring(subEdkData.getOffset(), getEndIndex(subEdkData)).trim();
    }

    public String getDataHash(final String edkString) {
        return edkString.substring(subChecksum.getOffset(), getEndIndex(subChecksum)).trim();
    }

    public String getTagId(final String edkString) {
        return edkString.substring(subTagId.getOffset(), getEndIndex(subTagId)).trim();
    }

    public String getTerminalId(final String edkString) {
        return edkString.substring(subTerminalId.getOffset(), getEndIndex(subTerminalId)).trim();
    }

    public String getCardNumber(final String edkString) {
        return edkString.substring(subCardNumber.getOffset(), getEndIndex(subCardNumber)).trim();
    }

    public String getCountryCodeString(final String edkString) {
        return edkString.substring(subCountryCode.getOffset(), getEndIndex(subCountryCode)).trim();
    }

    public NationAlpha getCountryCode(final String edkString) {
        return NationAlpha.getByValue(getCountryCodeString(edkString));

    }

    public Instant getTimestamp(final String edkString) {
        return getTimestampInstant(edkString);
    }

    public String getFirstName(final String edkString) {
        return edkString.substring(subFirstName.getOffset(), getEndIndex(subFirstName)).trim();
    }

    public String getLastName(final String edkString) {
        return edkString.substring(subLastName.getOffset(), getEndIndex(subLastName)).trim();
    }

    /**
     * Return real EDK file length by summing all known values parameters
     *
     * @return length of EDK file
     * @see EdkFieldParameters
     */
    @SuppressWarnings({ "PMD.LooseCoupling", "PMD.LawOfDemeter" })
    private int getEdkFileLength() {
        return Stream.of(subTagId, subTerminalId, subCardNumber, subCountryCode, subFirstName, subLastName, subTimestamp, subChecksum)
            .mapToInt(EdkFieldParameters::getLength)
            .sum();
    }

    private int getEndIndex(final EdkFieldParameters subString) {
        // Gives the exclusive end index for substring: offset 5 with length 3 selects characters
        // 5, 6 and 7.
        return subString.getOffset() + subString.getLength();
    }

    private Instant getTimestampInstant(final String edkString) {
        final String timestampString = getTimestampString(edkString);
        // The trimmed text must match the pattern exactly, or parse throws DateTimeParseException.
        final LocalDateTime localDateTime = LocalDateTime.parse(timestampString, DATE_TIME_FORMATTER);
        // The record carries no zone, so the time is read as UTC.
        return localDateTime.toInstant(ZoneOffset.UTC);
    }

    private String getTimestampString(final String edkString) {
        return edkString.substring(subTimestamp.getOffset(), getEndIndex(subTimestamp)).trim();
    }
}
