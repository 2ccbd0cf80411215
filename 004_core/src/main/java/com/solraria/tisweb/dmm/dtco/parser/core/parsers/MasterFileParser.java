/*
 * Reads a master file from a DtcoFileInputStream into a bean created by the model factory, walking
 * the template's elements in order. It first skips ids until the next one belongs to the master
 * file's identifiers, then builds lookup lists of elementary file ids and of data file ids per
 * generation. Each elementary file element is matched against the next file id in the stream,
 * possibly redirected to another template node with that id, and parsed by an
 * ElementaryFileParser. Each data file element first skips frames whose id is in none of the
 * generation lists, then is parsed by a DataFileNodeParser. Parsed values are set on the bean
 * under the node names, and data file signatures go into the shared SignatureAwareParserContext.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.parsers;

import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;
import com.solraria.tisweb.dmm.dtco.parser.api.model.DtcoDataFile;
import com.solraria.tisweb.dmm.dtco.parser.api.model.ModelFactory;
import com.solraria.tisweb.dmm.dtco.parser.core.DataParsingException;
import com.solraria.tisweb.dmm.dtco.parser.core.DetailedDataParsingException;
import com.solraria.tisweb.dmm.dtco.parser.core.ParsingErrorCodes;
import com.solraria.tisweb.dmm.dtco.parser.core.parsers.elementaryFile.ElementaryFileParser;
import com.solraria.tisweb.dmm.dtco.parser.core.stream.DtcoFileInputStream;
import com.solraria.tisweb.dmm.dtco.parser.template.api.DataFileNode;
import com.solraria.tisweb.dmm.dtco.parser.template.api.Element;
import com.solraria.tisweb.dmm.dtco.parser.template.api.ElementaryFileNode;
import com.solraria.tisweb.dmm.dtco.parser.template.api.FunctionElement;
import com.solraria.tisweb.dmm.dtco.parser.template.api.MasterFileNode;
import com.solraria.tisweb.dmm.dtco.parser.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

/**
 * Master file is built of consecutive data frames, consisting of an elementary file id,
 * followed by data (arrays, elementary files, data files) frames, that might not be
 * consecutive, and might not have the same sequence as the elementary file id list in the <pre>{@link com.solraria.tisweb.dmm.dtco.parser.template.api.MasterFileNode#getIdentifiers()}</pre>.
 */
@Slf4j
@Getter
public class MasterFileParser extends ParserImpl<MasterFileNode> {

    private final ModelFactory modelFactory;

    /**
     * Receives the signatures of each non-null parsed data file via storeSignature; it is built
     * from the same ParserContext passed to the constructor.
     */
    SignatureAwareParserContext signaturesContext;

    /**
     * Generation values compared against DataFileNode.getGeneration() in getListEfIds; a data file
     * node with any other generation contributes no ids, so frames carrying only its ids are
     * skipped as unknown.
     */
    public static final int GENERATION_ONE = 1;
    public static final int GENERATION_TWO = 2;
    public static final int GENERATION_TWO_V_TWO = 22;
    /**
     * Keys of the map returned by getListEfIds; all four are always present, each mapped to a
     * possibly empty list.
     */
    public static final String EF_IDS = "efIds";
    public static final String DF_GEN1_IDS = "dfGen1ids";
    public static final String DF_GEN2_IDS = "dfGen2ids";
    public static final String DF_GEN2v2_IDS = "dfGen2v2ids";
    /**
     * Results of getGenerationTypeForInputData; only GENERATION_UNKNOW makes
     * checkAndSkipDataNodeToParse skip a frame.
     */
    public static final String GENERATION_ONE_TYPE = "generationOneType";
    public static final String GENERATION_TWO_TYPE = "generationTwoType";
    public static final String GENERATION_TWO_V_TWO_TYPE = "generation2v2Type";
    public static final String GENERATION_UNKNOW="generationUnknown";


    public MasterFileParser(ParserContext parseContext, ModelFactory modelFactory) {
        super(parseContext);

        // The DataStoreParserContext is initialised against the parser's context but not kept in a
        // field; the signature context is kept because storeSignature writes to it.
        new DataStoreParserContext(getParseContext()).init();
        this.signaturesContext = new SignatureAwareParserContext(parseContext).init();
        this.modelFactory = modelFactory;

    }

    @Override
    public Object parse(MasterFileNode mf, DtcoFileInputStream inputData) throws DataParsingException {
        log.debug("start MasterFileParse: " + mf.getName());
        // The bean's class comes from the master file node's type via the model factory; it is
        // returned even when parsing stops early, with only the properties parsed so far set.
        Object result = getInstance(mf, getModelFactory());

        try {
            // Must run before the element loop so the stream sits at an id belonging to this
            // master file; an IOException there is wrapped as a DataParsingException.
            consumePrecedingBytes(mf, inputData);
        } catch (IOException e) {
            throw new DataParsingException("Could not read elementary file id", e);
        }

        // Built from the template, not from the stream, so the same lists serve every element of
        // the loop.
        Map<String, List<String>> efDfMap = getListEfIds(mf.getElements());
        List<String> efIds = efDfMap.get(EF_IDS);

        try {
            List<String> dfGen1Ids = efDfMap.get(DF_GEN1_IDS);
            List<String> dfGen2Ids = efDfMap.get(DF_GEN2_IDS);
            List<String> dfGen2v2Ids = efDfMap.get(DF_GEN2v2_IDS);

            for (Element element : mf.getElements()) {
                if (element instanceof ElementaryFileNode) {
                    ElementaryFileNode ef = (ElementaryFileNode) element;

                    String fileId = getReadFileID(inputData);
                    // An empty Optional ends parsing and returns the partly filled bean; a false
                    // value parses nothing for this element.
                    Optional<Boolean> matchesFileId = inputData.containsFileId(efIds, fileId);
                    if (!matchesFileId.isPresent()) {
                        return result;
                    }

                    // When the stream's id names a different elementary file than this template
                    // slot, the node with that id is parsed instead, so frames may arrive in
                    // another order than the template's; the property is then set under that
                    // node's name.
                    ef = getRequiredElementaryFileNode(mf, ef, fileId);

                    setPropertiesForEfParser(inputData, result, ef, matchesFileId);
                }
                if (element instanceof DataFileNode) {
                    DataFileNodeParser dataFileNodeParser = new DataFileNodeParser(getParseContext(), getModelFactory());
                    String fileId = getReadFileID(inputData);
                    // A null or blank id skips the frame search, and the data file parser runs on
                    // the stream as it stands.
                    if (StringUtils.isNotBlank(fileId)) {
                        // Advances past whole frames until the next id belongs to a data file of a
                        // known generation or no id is left.
                        checkAndSkipDataNodeToParse(dfGen1Ids, dfGen2Ids, dfGen2v2Ids, fileId, inputData);
                    }
                    Object parsedDataFile = dataFileNodeParser.parse(((DataFileNode) element), inputData);
                    setPropertiesForDfParser(result, element, dataFileNodeParser, parsedDataFile);
                }
            }
        } catch (IOException e) {
            throw new DataParsingException("Could not read elementary file ids with exception ", e);
        }
        return result;
    }

    private void checkAndSkipDataNodeToParse(List<String> dfGen1Ids, List<String> dfGen2Ids, List<String> dfGen2v2Ids, String fileId, DtcoFileInputStream inputData) throws IOException, DataParsingException {
        String inputDataType = getGenerationTypeForInputData(dfGen1Ids, dfGen2Ids, dfGen2v2Ids, fileId);
        // Ends when the next id is null or found in a generation list; a blank but non-null id
        // counts as unknown, so skipping continues.
        while (fileId != null && inputDataType.equalsIgnoreCase(GENERATION_UNKNOW)) {
            moveCursorToNextDataNode(inputData);
            fileId = inputData.readFileId(true);
            inputDataType = getGenerationTypeForInputData(dfGen1Ids, dfGen2Ids, dfGen2v2Ids,
                    fileId);
        }
    }

    /**
     * Checks generation one, then two, then 2v2, so an id listed under several generations gets
     * the first match; a blank or null id always gives GENERATION_UNKNOW.
     */
    private String getGenerationTypeForInputData(List<String> dfGen1Ids, List<String> dfGen2Ids,List<String> dfGen2v2Ids, String fileId) {
        boolean fieldNotBlank = StringUtils.isNotBlank(fileId);
        if (fieldNotBlank && dfGen1Ids.contains(fileId)) {
            return GENERATION_ONE_TYPE;
        }
        if (fieldNotBlank && StringUtils.isNotBlank(fileId) && dfGen2Ids.contains(fileId)) {
            return GENERATION_TWO_TYPE;
        }
        if (fieldNotBlank && StringUtils.isNotBlank(fileId) && dfGen2v2Ids.contains(fileId)) {
            return GENERATION_TWO_V_TWO_TYPE;
        }
        return GENERATION_UNKNOW;
    }

    /**
     * Skips one frame laid out as file id, type (1 byte) and length (2 bytes), as sized in Parser,
     * followed by that many data bytes; a length of 16 consumes 16 more bytes. The type is read
     * only if more than one byte remains, and the length only if more than two remain after that,
     * otherwise it is taken as 0.
     */
    private void moveCursorToNextDataNode(DtcoFileInputStream inputData) throws IOException, DataParsingException {
        inputData.readFileId();
        if (inputData.available() > 1) { // read type
            readType(inputData);
        }
        int blockLength = inputData.available() > 2 ? readLength(inputData) : 0;
        byte[] efDataContent = new byte[blockLength];
        inputData.read(efDataContent);
    }


    private void setPropertiesForEfParser(DtcoFileInputStream inputData, Object result, ElementaryFileNode ef, Optional<Boolean> matchesFileId) throws DataParsingException {
        // Only a present true Optional runs the parser; a null parse result leaves the property
        // unset.
        if (matchesFileId.isPresent() && matchesFileId.get()) {
            ElementaryFileParser elementaryFileParser = ElementaryFileParser.of(ef, getParseContext(), getModelFactory());
            Object parsedElementaryFile = elementaryFileParser.parse(ef, inputData);
            if (parsedElementaryFile != null) {
                setProperty(result, parsedElementaryFile, ef.getName());
            }
        }
    }

    private void setPropertiesForDfParser(Object result, Element element, DataFileNodeParser dataFileNodeParser, Object parsedDataFile) throws DataParsingException {
        // storeSignature casts the parsed value to DtcoDataFile, so the data file's model type
        // must be one.
        if (parsedDataFile != null) {
            setProperty(result, parsedDataFile, element.getName());
            storeSignature(dataFileNodeParser, parsedDataFile);
        }
    }

    /**
     * Returns null when one byte or fewer remain, which turns off the id redirection for
     * elementary files and the frame search for data files.
     */
    private String getReadFileID(DtcoFileInputStream inputData) throws IOException {
        return inputData.available() > 1
                ? inputData.readFileId(true)
                : null;
    }

    private ElementaryFileNode getRequiredElementaryFileNode(MasterFileNode mf, ElementaryFileNode ef, String fileId) {
        // The comparison ignores case; a null id, or an id no template node carries, keeps the
        // template's node.
        if (fileId != null && !fileId.equalsIgnoreCase(ef.getIdentifier())) {
            ElementaryFileNode reqEf = findElementaryFileById(mf.getElements(), fileId);
            ef = reqEf != null ? reqEf : ef;
        }
        return ef;
    }

    /**
     * Returns the first elementary file node in template order whose identifier equals the id
     * ignoring case, or null if there is none.
     */
    private ElementaryFileNode findElementaryFileById(List<Element> elements, String fileId) {
        for (Element element : elements) {
            if (element instanceof ElementaryFileNode && fileId.equalsIgnoreCase(((ElementaryFileNode) element).getIdentifier())) {
                return (ElementaryFileNode) element;
            }
        }
        return null;
    }


    /**
     * Splits the template's direct elements into elementary file ids and data file ids per
     * generation; data file nodes of other generations are left out.
     */
    public Map<String, List<String>> getListEfIds(List<Element> elements) {
        Map<String, List<String>> efDfMap = new HashMap<>();
        List<String> efIds = new ArrayList<>();
        List<String> dfGen1Ids = new ArrayList<>();
        List<String> dfGen2Ids = new ArrayList<>();
        List<String> dfGen2v2Ids = new ArrayList<>();
        for (Element element : elements) {
            if (element instanceof ElementaryFileNode) {
                efIds.add(((ElementaryFileNode) element).getIdentifier());
            } else if (element instanceof DataFileNode && ((DataFileNode) element).getGeneration() == GENERATION_ONE) {
                dfGen1Ids.addAll(((DataFileNode) element).getIdentifiers());
            } else if (element instanceof DataFileNode && ((DataFileNode) element).getGeneration() == GENERATION_TWO) {
                dfGen2Ids.addAll(((DataFileNode) element).getIdentifiers());
            } else if (element instanceof DataFileNode && ((DataFileNode) element).getGeneration() == GENERATION_TWO_V_TWO) {
                dfGen2v2Ids.addAll(((DataFileNode) element).getIdentifiers());
            }
        }
        efDfMap.put(EF_IDS, efIds);
        efDfMap.put(DF_GEN1_IDS, dfGen1Ids);
        efDfMap.put(DF_GEN2_IDS, dfGen2Ids);
        efDfMap.put(DF_GEN2v2_IDS, dfGen2v2Ids);
        return efDfMap;
    }

    /**
     * Steps over ids not listed for this master file, advancing with readFileId() and looking at
     * the next id with readFileId(true), until a listed id or a null id is reached.
     */
    private void consumePrecedingBytes(MasterFileNode mf, DtcoFileInputStream inputData) throws IOException, DataParsingException {

        List<String> identifiers = mf.getIdentifiers();
        String fId = inputData.readFileId(true);

        while (!identifiers.contains(fId) && fId != null) {
            log.debug("Omitting bytes: " + fId);
            inputData.readFileId();
            fId = inputData.readFileId(true);
        }

        // Reaching the end of the stream here means no listed identifier was found, reported with
        // the MISSING_EXPECTED_IDENTIFIER code.
        if (inputData.available() == 0) {
            throw new DetailedDataParsingException("Couldn't find expected identifier. File structure is incorrect", ParsingErrorCodes.MISSING_EXPECTED_IDENTIFIER);
        }
    }

    /**
     * Links the signatures collected by the data file parser to the parsed data file in the
     * signature context.
     */
    private void storeSignature(DataFileNodeParser applicationNodeParser, Object parsedApplicationNode) {
        List<SignableSignatures> applicationSignatures = applicationNodeParser.getSignatures();
        signaturesContext.putSignatures((DtcoDataFile) parsedApplicationNode, applicationSignatures);
    }


    /**
     * Evaluates a function element against an empty stream, so it can draw only on the parse
     * context. A null value is ignored, an in-context value is stored under the node's name, and a
     * property function throws because there is no bean here, after any context put has already
     * happened.
     */
    public void fillContext(FunctionElement node) {
        Object parsedValue;
        try {
            parsedValue = new FunctionElementParser(getParseContext(), getModelFactory())
                    .parse(node, new DtcoFileInputStream(new byte[0]));
        } catch (DataParsingException e) {
            throw new IllegalArgumentException("Could not parse function property", e);
        }

        if (parsedValue == null) {
            return;
        }

        if (node.isInContext()) {
            getParseContext().put(node.getName(), parsedValue);
        }

        if (node.isProperty()) {
            throw new UnsupportedOperationException("There is not bean to set property");
        }

    }
}
