package com.solraria.tisweb.dmm.dtco.parser.core.parsers;

import com.solraria.tisweb.dmm.dtco.parser.api.ParserContext;
import com.solraria.tisweb.dmm.dtco.parser.api.model.ModelFactory;
import com.solraria.tisweb.dmm.dtco.parser.core.DataParsingException;
import com.solraria.tisweb.dmm.dtco.parser.core.DetailedDataParsingException;
import com.solraria.tisweb.dmm.dtco.parser.core.stream.DtcoFileInputStream;
import com.solraria.tisweb.dmm.dtco.parser.template.api.CycleElement;
import com.solraria.tisweb.dmm.dtco.parser.template.api.Element;
import com.solraria.tisweb.dmm.dtco.parser.util.ByteUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

/**
 * Parser for cycle elements. Expects a byte array from the input data.
 * Cycle in this manner means that the beginning of a new cycle is located in the middle
 * of the expected byte array. Hence, the byte array must be manipulated in a way parsing
 * its content is no different to standard arrays. See {@code unwind} method. After the
 * conversion there is no need to keep information of the cycle.
 */
@Slf4j
public class CycleElementParser extends ParserImpl<CycleElement> {

  private static final String PARSING_ERROR_MESSAGE = "Could not parse CycleElement: ";

  private final ModelFactory modelFactory;

  public CycleElementParser(ParserContext parseContext, ModelFactory modelFactory) {
    super(parseContext);
    this.modelFactory = modelFactory;
  }

  @Override
  public Object parse(CycleElement element, DtcoFileInputStream data) throws DataParsingException {
    try {
      byte[] cycleBlock = getCycleBlock(element, data);// get the whole cycle block
      byte[] block = unwind(cycleBlock, element);// because it is a rolling cycle, unwind it
      DtcoFileInputStream arrayDataStream = new DtcoFileInputStream(block); // create a data stream to be within the array
      Object parsedResult = doParse(element, arrayDataStream); // parse it as an normal array

      return validate(element, parsedResult);
    } catch (DetailedDataParsingException e) {
      throw new DetailedDataParsingException(PARSING_ERROR_MESSAGE + element.getName(), e);
    } catch (Exception e) {
      throw new DataParsingException(PARSING_ERROR_MESSAGE + element.getName(), e);
    }
  }

  private byte[] unwind(byte[] cycleBlock, CycleElement element) {
    int startPosition = element.getStartPointer(getParseContext());
    // A start equal to the length is allowed and leaves the block unchanged.
    if (startPosition < 0 || startPosition > cycleBlock.length) {
      throw new IllegalArgumentException("Start pointer " + startPosition + " is outside the cycle of length " + cycleBlock.length);
    }
    // Bytes from the start pointer to the end come first, then the wrapped head; with length 10
    // and start 4 the order is 4..9 then 0..3.
    return ByteUtil.concat(Arrays.copyOfRange(cycleBlock, startPosition
        , cycleBlock.length ), Arrays.copyOfRange(cycleBlock, 0, startPosition));
  }

  private Object doParse(CycleElement element, DtcoFileInputStream data) throws DataParsingException {
    try {
      int end = unwindEndPointer(element.getEndPointer(getParseContext())
          , element.getStartPointer(getParseContext())
          , element.getSize(getParseContext()));

      Element child = element.getElement();
      List<Object> result = new ArrayList<>();

      int dataCollected = 0;
      // The loop stops when the stream is exhausted or the collected byte count passes the unwound
      // end offset; the last record may begin at that offset.
      for(int dataAvailable = data.available(); dataAvailable > 0 && dataCollected <= end; dataAvailable = data.available()) {
        Parser parser = getParser(child, modelFactory);

        Object parsedValue = parser.parse(child, data);
        if(parsedValue != null) {
          result.add(parsedValue);
        }

        //logic to determine the data set length remaining
        Integer parsedRecordLength = (Integer) getParseContext().get("activityRecordLength");
        if(parsedRecordLength == 0){
          dataCollected += dataAvailable - data.available();
        } else {
          dataCollected += parsedRecordLength;
        }
      }
      return result;
    } catch (IOException e) {
      throw new DataParsingException(e);
    }
  }

  private int unwindEndPointer(int endPointer, int startPointer, int cycleLength) {
    // When the end lies before the start it has wrapped; with cycle 100, start 80 and end 20 the
    // offset is 100 - 80 + 20 = 40.
    if (endPointer < startPointer) {
      return cycleLength - startPointer + endPointer;
    }
    return endPointer - startPointer;
  }

  private byte[] getCycleBlock(CycleElement element, DtcoFileInputStream data) throws IOException {
    int size = element.getSize(getParseContext());
    if (size < 0) {
      throw new IOException("Invalid cycle size: " + size);
    }
    int available = data.available();
    // An empty stream gives an empty block instead of failing, so the element parses to an empty
    // list.
    if (available <= 0) {
      log.info("Could not read from stream");
      return new byte[0];
    }
    if (size > available) {
      throw new IOException("Cycle size " + size + " exceeds the available data of " + available + " bytes");
    }
    byte[] cycleBlock = new byte[size];
    int result = data.read(cycleBlock);
    if (result > 0) {
      return cycleBlock;
    } else {
      log.info("Could not read from stream");
      return new byte[0];
    }
  }
}
