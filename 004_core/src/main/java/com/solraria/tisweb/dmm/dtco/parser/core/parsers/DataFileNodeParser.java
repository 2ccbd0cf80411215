/*
 * Parses one data file by repeatedly reading an elementary file id from the stream and matching it
 * to a child element of the template node. The stream is then handed to that child's parser, and
 * its result is set as a property of the model object. A map from element names to parsed flags
 * tracks which children were seen. The structure index for the node's generation is placed in the
 * parse context first. For card sources, each candidate block must carry the simple block type of
 * the node's generation. Signatures from child parsers that provide them accumulate in a list kept
 * by this parser instance.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.parsers;

import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;
import com.solraria.tisweb.dmm.dtco.parser.api.model.DtcoDataSource;
import com.solraria.tisweb.dmm.dtco.parser.api.model.ModelFactory;
import com.solraria.tisweb.dmm.dtco.parser.api.model.StructureIndex;
import com.solraria.tisweb.dmm.dtco.parser.core.DataParsingException;
import com.solraria.tisweb.dmm.dtco.parser.core.DetailedDataParsingException;
import com.solraria.tisweb.dmm.dtco.parser.core.ParsingErrorCodes;
import com.solraria.tisweb.dmm.dtco.parser.core.parsers.elementaryFile.ElementaryFileParser;
import com.solraria.tisweb.dmm.dtco.parser.core.stream.DtcoFileInputStream;
import com.solraria.tisweb.dmm.dtco.parser.template.api.DataFileNode;
import com.solraria.tisweb.dmm.dtco.parser.template.api.Element;
import com.solraria.tisweb.dmm.dtco.parser.template.api.ElementaryFileNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Value;
import lombok.extern.slf4j.Slf4j;

/**
 * Parse data file nodes. Reads the elementary file ids from the input data and parses the
 * matching child elements into the result object. Signatures of the child parsers are collected.
 */
@Slf4j
public class DataFileNodeParser extends ParserImpl<DataFileNode> implements SignatureParser {

  public static final int GENERATION_ONE = 1;
  @Getter
  private final ModelFactory modelFactory;
  /**
   * Grows across every call to parse on this instance and is returned as is by getSignatures.
   */
  private final List<SignableSignatures> signatures = new ArrayList<>();

  public DataFileNodeParser(ParserContext parseContext, ModelFactory modelFactory) {
    super(parseContext);
    this.modelFactory = modelFactory;
  }

  @Override
  public Object parse(DataFileNode df, DtcoFileInputStream inputData) throws DataParsingException {
    log.debug("Parsing data file node: " + df.getName());
    Object result = getInstance(df, getModelFactory());
    // Stored before any child is parsed, so it is already in the context while they run.
    getParseContext().put("structureIndex", StructureIndex.getByGenerationNumber(df.getGeneration()));
    List<Element> elements = df.getElements();
    initializeListElementaryFiles(result, elements);
    // Collectors.toMap throws IllegalStateException if two elements share a name, so names must be
    // unique within the node.
    Map<String, Boolean> parsedElements = elements.stream().collect(Collectors.toMap(Element::getName, v -> Boolean.FALSE));
    BlockType currentGenerationBlockType = BlockType.getSimpleByGeneration(df.getGeneration());
    SubjectParsingDetails parsingDetails = new SubjectParsingDetails(currentGenerationBlockType, df.getSource());
    Optional<Element> optionalElement = gentlyFindElement(inputData, elements, parsedElements, parsingDetails);

    // Ends when no matching element is found, when the search fails, or when shouldParseFurther
    // returns false.
    while (optionalElement.isPresent() && shouldParseFurther()) {
      Element element = optionalElement.get();
      Parser parser = getParser(element, getModelFactory());
      Object parseResult = parser.parse(element, inputData);
      if (parseResult != null) {
        setProperty(result, parseResult, element.getName());
      }
      parsedElements.put(element.getName(), true);
      // Searching right after the parse means the stream must now sit at the next file id.
      optionalElement = gentlyFindElement(inputData, elements, parsedElements, parsingDetails);
      // Only parsers implementing SignatureParser contribute signatures.
      if (parser instanceof SignatureParser) {
        List<SignableSignatures> elementaryFileSignatures = ((SignatureParser) parser).getSignatures();
        storeSignature(elementaryFileSignatures);
      }
    }

    long parsedElementsCount = parsedElements.entrySet().stream().filter(Map.Entry::getValue).count();
    // A node whose children were all absent yields null rather than an object holding only the
    // empty lists set up front.
    if (df.getGeneration() > GENERATION_ONE && parsedElementsCount == 0) {
      return null;
    }
    if (parsedElements.entrySet().stream().noneMatch(Map.Entry::getValue)) {
      return null;
    }
    return validate(df, result);
  }

  /**
   * Finds the next element. A parsing exception is logged and ends the search instead of
   * aborting the whole parsing, so the data already obtained stays available.
   */
  private Optional<Element> gentlyFindElement(DtcoFileInputStream inputData,
                                              List<Element> elements,
                                              Map<String, Boolean> parsedElements,
                                              SubjectParsingDetails parsingDetails) {
    try {
      return findElement(inputData, elements, parsedElements, parsingDetails);
    } catch (DataParsingException e) {
      log.info("Aborting parsing due to {}", e.getMessage());
      return Optional.empty();
    }
  }

  // list properties get an empty list even when no matching data is found
  private void initializeListElementaryFiles(Object result, List<Element> elements) throws DataParsingException {
    // When the matching file is later parsed with a non-null result, setProperty is called again
    // under the same name with that result.
    List<ElementaryFileNode> elementaryFileNodes = elements.stream()
        .filter(ElementaryFileNode.class::isInstance)
        .map(ElementaryFileNode.class::cast)
        .filter(elementaryFileNode -> elementaryFileNode.getContainer().equals(ElementaryFileNode.ElementaryFileContainer.LIST))
        .collect(Collectors.toList());
    for (ElementaryFileNode elementaryFileNode : elementaryFileNodes) {
      setProperty(result, Collections.emptyList(), elementaryFileNode.getName());
    }
  }

  private Optional<Element> findElement(DtcoFileInputStream inputData,
                                        List<Element> elements,
                                        Map<String, Boolean> parsedElements,
                                        SubjectParsingDetails parsingDetails) throws DataParsingException {
    try {
      // A null id ends the search without an error.
      String fileId = inputData.readFileId(true);
      if (fileId == null) {
        return Optional.empty();
      }
      try {
        // For non-card sources this is always true; for card sources a block of another type stops
        // the search here even though an id was read.
        if (parsingDetails.shouldSearchForElement(inputData)) {
          Optional<Element> element = getElement(fileId, parsedElements, elements);
          return element;
        }
      } catch (DetailedDataParsingException e) {
        // Only the unknown-block-type code is tolerated; any other detailed error is rethrown to
        // the caller.
        if (!e.getErrorCode().equals(ParsingErrorCodes.UNKNOWN_BLOCK_TYPE)) {
          throw e;
        } else {
          // an unknown block type means defective data; the search ends without failing
          log.info("Aborting parsing due to {}", e.getMessage());
        }
      }
      return Optional.empty();
    } catch (IOException e) {
      // Read failures are turned into DataParsingException so that gentlyFindElement can log them
      // and stop the search.
      throw new DataParsingException("Could not read elementary file id", e);
    }
  }

  private Optional<Element> getElement(String fileId, Map<String, Boolean> parsedElements, List<Element> elements) throws DataParsingException {
    for (Element element : elements) {
      // Ids match without regard to case, and the first matching child in template order wins.
      if (element instanceof ElementaryFileNode && ((ElementaryFileNode) element).getIdentifier().equalsIgnoreCase(fileId)) {
        // An id seen a second time is only logged; the element is still returned and parsed again.
        validateWasNotParsedAlready(fileId, parsedElements, element);
        return Optional.of(element);
      }
    }
    return Optional.empty();
  }

  private void validateWasNotParsedAlready(String fileId, Map<String, Boolean> parsedElements, Element element) throws DataParsingException {
    if (parsedElements.get(element.getName())) {
      log.warn("Element with id {} fileId is already parsed", fileId);
    }
  }

  /**
   * Builds a new ElementaryFileParser for the node on each call, sharing this parser's context and
   * model factory.
   */
  public Object parse(ElementaryFileNode ef, DtcoFileInputStream inputDataReader) throws DataParsingException {
    return ElementaryFileParser.of(ef, getParseContext(), getModelFactory()).parse(ef, inputDataReader);
  }

  protected void storeSignature(List<SignableSignatures> newSignatures) {
    signatures.addAll(newSignatures);
  }

  @Override
  public List<SignableSignatures> getSignatures() {
    return signatures;
  }

  @Value
  private class SubjectParsingDetails {
    private static final int TYPE_OF_BLOCK_BYTE_INDEX = 0;
    BlockType blockType;
    DtcoDataSource source;

    boolean shouldSearchForElement(DtcoFileInputStream inputData) throws IOException, DetailedDataParsingException {
      // Non-card sources skip the block-type check, so every id read leads to a lookup.
      if (this.getSource() != DtcoDataSource.CARD) {
        return true;
      }

      //read the byte representing the block type
      byte[] stash = inputData.stash(2, 1);
      // An empty result means no byte is left to check.
      if (stash.length == 0) {
        log.info("There are no more valid bytes, rejecting searching for elements.");
        return false;
      }
      byte typeValue = stash[TYPE_OF_BLOCK_BYTE_INDEX];
      BlockType inputDataBlockType;
      try {
        inputDataBlockType = BlockType.getByValue(typeValue);
      } catch (IllegalArgumentException exc) {
        throw new DetailedDataParsingException("Unknown block type: " + typeValue, ParsingErrorCodes.UNKNOWN_BLOCK_TYPE);
      }

      // Example: for a generation 2 node the expected type is SIMPLE_BLOCK_G2 (0x02). A byte of
      // 0x03 maps to a signature type, the comparison fails, and the search ends. A byte of 0x07
      // matches no type and raises UNKNOWN_BLOCK_TYPE.
      return this.getBlockType() == inputDataBlockType;
    }
  }
}
