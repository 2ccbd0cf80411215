package com.solraria.tisweb.dmm.dtco.parser.edk;

import com.solraria.tisweb.dmm.dtco.parser.api.model.EdkData;
import com.solraria.tisweb.dmm.dtco.parser.api.model.EdkDataValid;
import com.solraria.tisweb.dmm.dtco.parser.edk.exception.EdkExceptions;
import com.solraria.tisweb.dmm.dtco.parser.template.api.XmlParsingException;
import com.solraria.tisweb.dmm.dtco.parser.template.api.XmlTemplateReader;
import com.solraria.tisweb.dmm.dtco.parser.template.api.edk.EdkFileStructure;
import com.solraria.tisweb.dmm.dtco.parser.util.FileLoader;

import java.nio.charset.StandardCharsets;

import lombok.extern.slf4j.Slf4j;

/**
 * The EdkDataParser class is responsible for parsing EDK file data.
 */
@Slf4j
public class EdkDataParser {

    private static final String EDK_XML_PATH = "templates/edk.xml";
    private final EdkFileStructure edkFileStructure;

    /**
     * Constructor for the EdkDataParser.
     * @throws XmlParsingException If there is a problem parsing the XML template.
     */
    public EdkDataParser() throws XmlParsingException {
        // The template is read once per parser instance, and a failure here aborts construction.
        this.edkFileStructure = readEdkFileStructureFromXml();
    }

    /**
     * Reads the EDK file structure from an XML template.
     * @return EDK file structure.
     * @throws XmlParsingException If there is a problem parsing the XML template.
     */
    public static EdkFileStructure readEdkFileStructureFromXml() throws XmlParsingException {
        // Loaded relative to this class, so the template must be on the classpath.
        final String xmlString = FileLoader.getFile(EDK_XML_PATH, EdkDataParser.class);

        EdkFileStructure edkFileStructure = XmlTemplateReader.readEdkCompoundElement(xmlString);
        return edkFileStructure;
    }

    /**
     * Parses EDK file data.
     * @param edkFile The EDK file data as a byte array.
     * @return Parsed EDK data.
     * @throws EdkExceptions If there is a problem parsing the EDK file data.
     */
    public EdkData parse(final byte[] edkFile) throws EdkExceptions {

        try {
            // ISO-8859-1 maps each byte to one character, so field positions are byte positions and
            // the checksum validator re-encodes exactly the bytes of the file.
            final String edkString = new String(edkFile, StandardCharsets.ISO_8859_1);
            // A failed checksum does not stop parsing; the fields are still extracted and the
            // outcome is carried in the result.
            return getEdkData(edkString, new EdkChecksumValidator(edkFileStructure).isChecksumValid(edkString));
        } catch (final Exception e) {
            // Any failure, including a missing digest algorithm or a null array, is wrapped so
            // callers handle one checked type.
            throw new EdkExceptions("Could not parse edk file data :", e);
        }
    }

    /**
     * Extracts and populates EdkData based on the EDK file data.
     * @param edkString The EDK file data as a string.
     * @param checksumValid EdkDataValid indicating whether the checksum is valid.
     * @return Parsed EDK data.
     */
    private EdkData getEdkData(final String edkString, final EdkDataValid checksumValid) {
        // Every field is taken from the same string, whatever the checksum result.
        final EdkData edkDtcoData = new EdkData();

        edkDtcoData.setTagId(edkFileStructure.getTagId(edkString));
        edkDtcoData.setTerminalId(edkFileStructure.getTerminalId(edkString));
        edkDtcoData.setCardNumber(edkFileStructure.getCardNumber(edkString));
        edkDtcoData.setCountryCode(edkFileStructure.getCountryCode(edkString));
        edkDtcoData.setTimestamp(edkFileStructure.getTimestamp(edkString));
        edkDtcoData.setFirstName(edkFileStructure.getFirstName(edkString));
        edkDtcoData.setLastName(edkFileStructure.getLastName(edkString));
        edkDtcoData.setEdkDataValid(checksumValid);

        return edkDtcoData;
    }
}
