package com.solraria.tisweb.dmm.dtco.parser.edk;

import com.solraria.tisweb.dmm.dtco.parser.api.model.EdkDataValid;
import com.solraria.tisweb.dmm.dtco.parser.template.api.edk.EdkFileStructure;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.xml.bind.DatatypeConverter;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

/**
 * The EdkChecksumValidator class validates the checksum in an EDK file.
 */
@Getter
@ToString
@EqualsAndHashCode
@Slf4j
@RequiredArgsConstructor
public final class EdkChecksumValidator {

    /**
     * MD5 yields 16 bytes, which is 32 hex characters when printed.
     */
    private static final String CHECKSUM_ALGORITHM = "MD5";

    private final EdkFileStructure fileStructure;

    /**
     * Validates the checksum in an EDK file.
     * @param edkString The EDK file data as a string.
     * @return EdkDataValid indicating whether the checksum is valid.
     * @throws NoSuchAlgorithmException If the checksum algorithm is not found.
     */
    public EdkDataValid isChecksumValid(final String edkString) throws NoSuchAlgorithmException {
        // Validation of the block length
        if (!fileStructure.isLengthValid(edkString)) {
            log.debug("Length EDK file invalid");
            // Length is checked first so getData and getDataHash only ever see input of a valid
            // length.
            return EdkDataValid.LENGTH_INVALID;
        }

        //get correct data from the block
        final String data = fileStructure.getData(edkString);

        // get checksum in the block
        final String dataHash = fileStructure.getDataHash(edkString);

        MessageDigest md = MessageDigest.getInstance(CHECKSUM_ALGORITHM);
        // The parser decoded the file as ISO-8859-1, so this gives back the file's own bytes.
        md.update(data.getBytes(StandardCharsets.ISO_8859_1));

        // Compare the extracted checksum with the calculated checksum
        final String calculatedDataHash = DatatypeConverter.printHexBinary(md.digest()).toUpperCase();
        // The stored hash must match the upper-case hex form exactly, since equals is
        // case-sensitive; a lower-case hash in the file fails.
        if (!dataHash.equals(calculatedDataHash)) {
            log.debug("Checksum EDK file invalid");
            return EdkDataValid.CHECKSUM_INVALID;
        }

        log.debug("Checksum EDK file valid");
        return EdkDataValid.CHECKSUM_VALID;
    }
}
