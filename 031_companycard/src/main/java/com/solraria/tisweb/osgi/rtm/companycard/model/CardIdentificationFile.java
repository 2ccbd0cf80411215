/*
 * Parses a card identification response into typed fields. The raw array must be exactly the
 * identification file size plus two trailing bytes. Fields are cut at the fixed offsets in
 * IdentificationFileOffset, and the result is assembled with the Lombok builder. The first byte
 * becomes an unsigned int, two slices become strings in the platform default charset, and three
 * four-byte slices become big-endian ints.
 */
package com.solraria.tisweb.osgi.rtm.companycard.model;

import java.text.ParseException;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class CardIdentificationFile {

    private static final int APDU_RESPONSE_SIZE = 2;
    private static final int BYTE_SIZE = 8;
    private static final int MAX_BYTE = 256;

    private int cardIssuingMemberState;
    private String cardNumber;
    private String cardIssuingAuthorityState;
    private int cardIssueDate;
    private int cardValidityBegin;
    private int cardExpiryDate;

    public static CardIdentificationFile parseIdentificationFile(byte[] rawDataFile) throws ParseException {
        // With CARD_IDENTIFICATION_FILE_SIZE at 65, the input must be 67 bytes. The two trailing
        // bytes are never read, and the error offset reported is the length minus two.
        if (rawDataFile.length - APDU_RESPONSE_SIZE != IdentificationFileOffset.CARD_IDENTIFICATION_FILE_SIZE
                .getPosition()) {
            throw new ParseException("Identification data has incorrect length.", rawDataFile.length - APDU_RESPONSE_SIZE);
        }

        int memberState = toInt(rawDataFile[IdentificationFileOffset.CARD_ISSUING_MEMBER_STATE_OFFSET.getPosition()]);

        // The card number occupies bytes 1 to 16 and the authority field bytes 17 to 52. Neither
        // is trimmed, so any padding bytes stay in the strings.
        String cardId = new String(parseArray(rawDataFile,
                IdentificationFileOffset.CARD_NUMBER_OFFSET, IdentificationFileOffset.CARD_ISSUING_AUTHORITY_STATE_OFFSET));

        String cardAuthorityState = new String(parseArray(rawDataFile, IdentificationFileOffset.CARD_ISSUING_AUTHORITY_STATE_OFFSET,
                IdentificationFileOffset.CARD_ISSUE_DATE_OFFSET));

        int issueDate = toTimeStamp(parseArray(rawDataFile, IdentificationFileOffset.CARD_ISSUE_DATE_OFFSET,
                IdentificationFileOffset.CARD_VALIDITY_BEGIN_OFFSET));

        int validity = toTimeStamp(parseArray(rawDataFile, IdentificationFileOffset.CARD_VALIDITY_BEGIN_OFFSET,
                IdentificationFileOffset.CARD_EXPIRY_DATE_OFFSET));

        int expiryDate = toTimeStamp(parseArray(rawDataFile, IdentificationFileOffset.CARD_EXPIRY_DATE_OFFSET,
                IdentificationFileOffset.CARD_IDENTIFICATION_FILE_SIZE));

        return CardIdentificationFile.builder()
                .cardIssuingMemberState(memberState).cardNumber(cardId)
                .cardIssuingAuthorityState(cardAuthorityState)
                .cardIssueDate(issueDate).cardValidityBegin(validity)
                .cardExpiryDate(expiryDate).build();
    }

    private static int toInt(byte b) {
        // Example: byte -1 gives 256 + -1 = 255, so each byte reads as unsigned 0 to 255.
        return b >= 0 ? b : (MAX_BYTE + b);
    }

    private static byte[] parseArray(byte[] array, IdentificationFileOffset start, IdentificationFileOffset end) {
        // The length is the gap between the two offsets; for example, the issue date is 57 - 53 =
        // 4 bytes.
        int newLength = end.getPosition() - start.getPosition();
        byte[] result = new byte[newLength];
        System.arraycopy(array, start.getPosition(), result, 0, newLength);
        return result;
    }

    private static int toTimeStamp(byte[] rawTime) {
        int timeStamp = 0;
        timeStamp |= toInt(rawTime[0]);

        // Bytes accumulate big-endian: 00 01 02 03 gives 0x00010203 = 66051. Four bytes fill all
        // 32 bits, so a first byte of 0x80 or more yields a negative int.
        for (int i = 1; i < rawTime.length; i++) {
            timeStamp <<= BYTE_SIZE;
            timeStamp |= toInt(rawTime[i]);
        }

        return timeStamp;
    }
}
