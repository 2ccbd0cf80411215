/*
 * Works out the type of uploaded file content by trying parsers in a fixed order: driver card,
 * then vehicle unit and VDO together, then EDK, and only then rules based on the file name. Each
 * content check parses a new stream over the same byte array, and any exception is logged at debug
 * level and treated as "not this type". The first check that yields a type wins, so the order
 * decides the result for content that several parsers accept.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.parsers;

import com.solraria.tisweb.dmm.domain.file.FileType;
import com.solraria.tisweb.dmm.dtco.parser.api.DtcoDataParser;
import com.solraria.tisweb.dmm.dtco.parser.api.DtcoException;
import com.solraria.tisweb.dmm.dtco.parser.api.model.CardNumber;
import com.solraria.tisweb.dmm.dtco.parser.api.model.DriverIdentificationDtcoData;
import com.solraria.tisweb.dmm.dtco.parser.api.model.EdkData;
import com.solraria.tisweb.dmm.dtco.parser.api.model.Identification;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VdoIdentificationDtcoData;
import com.solraria.tisweb.dmm.dtco.parser.api.model.VehicleUnitIdentificationDtcoData;
import com.solraria.tisweb.dmm.dtco.parser.core.parsers.root.DtcoParserFactoryBuilder;
import com.solraria.tisweb.dmm.dtco.parser.edk.EdkDataParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Optional;

import lombok.experimental.UtilityClass;
import lombok.extern.slf4j.Slf4j;

/**
 * This class is responsible for checking of file based on their content
 */
@UtilityClass
@Slf4j
public final class UploadedFileTypeParser {

    /**
     * Parsers are built once at class initialisation and shared by every call.
     */
    private static DtcoDataParser<DriverIdentificationDtcoData> dcParser = new DtcoParserFactoryBuilder().build().createFor(DriverIdentificationDtcoData.class);
    private static DtcoDataParser<VehicleUnitIdentificationDtcoData> vuParser = new DtcoParserFactoryBuilder().build().createFor(VehicleUnitIdentificationDtcoData.class);
    private static DtcoDataParser<VdoIdentificationDtcoData> vdoParser = new DtcoParserFactoryBuilder().build().createFor(VdoIdentificationDtcoData.class);

    /**
     * This method checks the file type based on the content of the file,
     * falling back to the file name.
     *
     * @param filename original name of the file
     * @param file     byte array of inserted file
     * @return optional filetype
     */
    public static Optional<FileType> checkFileType(String filename, byte[] file) {
        // Null content yields empty even when a file name is given, so the name fallback only ever
        // applies to non-null content.
        if (file == null) {
            return Optional.empty();
        }

        // The driver card check comes first, so content it accepts is never classified as VU, VDO
        // or EDK.
        Optional<FileType> fileTypeByContent = checkFileByContent(filename, file);
        if (fileTypeByContent.isPresent()) {
            return fileTypeByContent;
        }
        Optional<FileType> fileTypeEdkContent = checkFileEdkByContent(file);
        if (fileTypeEdkContent.isPresent()) {
            return fileTypeEdkContent;
        }
        // The name is consulted only after every content check has found nothing.
        if (filename == null) {
            return Optional.empty();
        } else {
            // check file type by name
            return checkFileByName(new File(filename));
        }
    }

    @SuppressWarnings("squid:S3655")
    private static boolean isDriverCardNumberPresent(Optional<Identification> driverIdentification) {
        // Passes only when the card number's identification is made of letters, digits, '-', '_'
        // or spaces and is exactly 14 characters once trimmed. For example "DE1234567890AB"
        // passes, " DE1234567890AB " also passes because the length is taken after trimming, and a
        // 13-character value fails.
        return driverIdentification.map(identification -> {
            CardNumber cardNumber = identification.getCardIdentification() != null ? identification.getCardIdentification().getCardNumber() : null;
            if (cardNumber == null) {
                return false;
            }
            String cardNumberIdentification = cardNumber.getIdentification();
            return isLetterOrDigit(cardNumberIdentification) && cardNumberIdentification.trim().length() == 14;
        }).orElse(false);
    }

    /**
     * An empty string returns true here, but the 14-character check in the caller still rejects
     * it.
     */
    private static boolean isLetterOrDigit(String str) {
        if (str == null) {
            return false;
        } else {
            for (char c : str.toCharArray()) {
                // Character.isLetterOrDigit accepts Unicode letters and digits, not only ASCII.
                if ((c != '-') && (c != '_') && (c != ' ') && (!Character.isLetterOrDigit(c))) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * A driver card parse failure falls through to the vehicle unit attempt. A failure there,
     * including one thrown by the VDO parse inside checkVuOrVdoByContent, returns empty so the
     * caller moves on to EDK.
     */
    private static Optional<FileType> checkFileByContent(String filename, byte[] file) {
        try {
            DriverIdentificationDtcoData dc = dcParser.parse(new ByteArrayInputStream(file));
            // A null parse result or an absent identification both count as not a driver card.
            Optional<Identification> driverIdentification = Optional.ofNullable(dc).flatMap(DriverIdentificationDtcoData::get);
            if (driverIdentification.isPresent() && isDriverCardNumberPresent(driverIdentification)) {
                return Optional.of(FileType.DC);
            }
        } catch (Exception e) {
            log.debug("Could not parse DC content", e);
        }

        try {
            VehicleUnitIdentificationDtcoData vuIdentification = vuParser.parse(new ByteArrayInputStream(file));
            // full dtco file
            if (vuIdentification.isVuIdentification() && vuIdentification.isVuBlocks()) {
                return Optional.of(FileType.VU);
            }
            return checkVuOrVdoByContent(filename, file, vuIdentification);
        } catch (Exception e) {
            log.debug("Could not parse VU content", e);
            return Optional.empty();
        }
    }

    /**
     * VDO identification plus VDO blocks gives VDO. Vehicle unit identification plus VDO
     * identification without VDO blocks gives the name-based type if the name resolves, otherwise
     * VU; for example, a name that resolves to a driver card would return DC here. Any other
     * combination gives empty.
     */
    private static Optional<FileType> checkVuOrVdoByContent(String filename, byte[] file, VehicleUnitIdentificationDtcoData vuIdentification) throws DtcoException {
        VdoIdentificationDtcoData vdoIdentificationDtcoData = vdoParser.parse(new ByteArrayInputStream(file));
        // full dtco file
        if (vdoIdentificationDtcoData.isVdoIdentification() && vdoIdentificationDtcoData.isVdoBlocks()) {
            return Optional.of(FileType.VDO);
        } else if (vuIdentification.isVuIdentification() && vdoIdentificationDtcoData.isVdoIdentification()) {
            // maybe VU - Download
            Optional<FileType> fileTypeByName = filename == null ? Optional.empty() : checkFileByName(new File(filename));
            // Equivalent to using the name-based type when present and VU otherwise.
            return fileTypeByName.map(Optional::of).orElse(Optional.of(FileType.VU));
        } else {
            return Optional.empty();
        }
    }

    /**
     * A new EDK parser runs on each call, and any non-null result counts as EDK.
     */
    private static Optional<FileType> checkFileEdkByContent(byte[] file) {
        try {
            EdkDataParser edkParser = new EdkDataParser();
            EdkData edkData = edkParser.parse(file);

            if (edkData != null) {
                return Optional.of(FileType.EDK);
            }
        } catch (Exception e) {
            log.debug("Can not parse EDK file", e);
        }

        return Optional.empty();
    }

    /**
     * Translates the parser API's file type into the domain file type. A name that does not
     * resolve, or any API value other than the four listed, gives empty.
     */
    private static Optional<FileType> checkFileByName(File file) {
        Optional<com.solraria.tisweb.dmm.dtco.parser.api.FileType> fileTypeOptional = FileTypeParser.getForFile(file);
        if (fileTypeOptional.isPresent()) {
            switch (fileTypeOptional.get()) {
                case DRIVER_CARD:
                    return Optional.of(FileType.DC);
                case VEHICLE_UNIT:
                    return Optional.of(FileType.VU);
                case VDO:
                    return Optional.of(FileType.VDO);
                case EDK:
                    return Optional.of(FileType.EDK);
                default:
                    return Optional.empty();
            }
        } else {
            return Optional.empty();
        }
    }
}
