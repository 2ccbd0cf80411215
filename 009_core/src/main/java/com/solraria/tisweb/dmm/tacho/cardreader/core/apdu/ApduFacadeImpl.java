/*
 * Builds command byte arrays from ApduCommands headers, sends them over the card's basic channel
 * and wraps each reply in DefaultApduResponse. Every command passes through transmit, which on a
 * CardException waits TRANSMIT_RETRY_DELAY and tries once more before throwing ApduException;
 * getRfid repeats through RetryOperation with that single retry turned off. Files whose maximum
 * length reaches MAXIMUM_DATA_SIZE are read in 255-byte chunks. The part up to the minimum length
 * must succeed chunk by chunk. The part between minimum and full length goes through the processor
 * from ResponseProcessorFactory, and the pieces are joined under a 9000 status so callers see one
 * positive response.
 */
package com.solraria.tisweb.dmm.tacho.cardreader.core.apdu;

import static com.solraria.tisweb.dmm.tacho.cardreader.core.apdu.ApduCommands.GET_SIGNATURE;
import static com.solraria.tisweb.dmm.tacho.cardreader.core.apdu.ApduCommands.PERFORM_HASH_OF_FILE;
import static com.solraria.tisweb.dmm.tacho.cardreader.core.apdu.ApduCommands.READ_BINARY_WITH_OFFSET;
import static com.solraria.tisweb.dmm.tacho.cardreader.core.apdu.ApduCommands.SELECT_ELEMENTARY_FILE;
import static com.solraria.tisweb.dmm.tacho.cardreader.core.apdu.ApduCommands.UPDATE_BINARY;
import static com.solraria.tisweb.dmm.tacho.cardreader.core.apdu.ApduResponseCode.POSITIVE_APDU_RESPONSE;
import static com.solraria.tisweb.dmm.tacho.cardreader.util.ByteUtil.bytesToHexString;
import static com.solraria.tisweb.dmm.tacho.cardreader.util.ByteUtil.concat;
import static com.solraria.tisweb.dmm.tacho.cardreader.util.ByteUtil.encodeOnTwoBytes;
import static com.solraria.tisweb.dmm.tacho.cardreader.util.ByteUtil.flat;

import com.solraria.tisweb.dmm.tacho.cardreader.api.ApduException;
import com.solraria.tisweb.dmm.tacho.cardreader.api.ApduFacade;
import com.solraria.tisweb.dmm.tacho.cardreader.api.ApduResponse;
import com.solraria.tisweb.dmm.tacho.cardreader.api.ApplicationID;
import com.solraria.tisweb.dmm.tacho.cardreader.api.ElementaryFile;
import com.solraria.tisweb.dmm.tacho.cardreader.api.FileIdentifier;
import com.solraria.tisweb.dmm.tacho.cardreader.api.model.FileMode;
import com.solraria.tisweb.dmm.tacho.cardreader.api.model.Type;
import com.solraria.tisweb.dmm.tacho.cardreader.core.RetryOperation;
import com.solraria.tisweb.dmm.tacho.cardreader.util.ByteUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.smartcardio.Card;
import javax.smartcardio.CardException;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;

import lombok.extern.slf4j.Slf4j;

@Slf4j
/**
 * Default implementation of communication with card.
 * {@link ApduFacadeImpl#transmit(Card, byte[])} is responsible for sending
 * bytes representation of command and handle communication errors based on presence
 * of {@link CardException}
 */
public class ApduFacadeImpl implements ApduFacade {

  /**
   * Largest amount one read asks for; long files are read at offsets that are multiples of it, and
   * the read handlers use it to find slices inside a full chunk.
   */
  static final int MAXIMUM_DATA_SIZE = 255;
  static final int MAXIMUM_HASH_SIZE = 255;
  private static final byte CLA = 0;

  /**
   * Attempts and starting interval for RetryOperation, which only getRfid uses.
   */
  private static final int RETRY_COUNT = 10;
  private static final int INITIAL_INTERVAL_IN_MS = 200;

  /**
   * Pause in milliseconds before transmit's single second attempt.
   */
  private static final long TRANSMIT_RETRY_DELAY = 500;

  private final RetryOperation<ApduResponse> retryOperation =
    new RetryOperation<>(RETRY_COUNT, INITIAL_INTERVAL_IN_MS);

  @Override
  public ApduResponse select(Card card, ElementaryFile cardFile) throws ApduException {
    return transmit(card, getSelectElementaryFileCommand(cardFile.getIdentifier().getFileIdentifierMSB(),
      cardFile.getIdentifier().getFileIdentifierLSB()));
  }

  @Override
  public ApduResponse select(Card card, ApplicationID app) throws ApduException {
    return transmit(card, getSelectApplicationCommand(app));
  }

  @Override
  public ApduResponse update(Card card, byte[] data) throws ApduException {
    // Writes from offset 0; the command names no file, so it acts on the file an earlier select
    // chose.
    return transmit(card, getUpdateBinaryCommand(0, data));
  }

  private byte[] getSelectApplicationCommand(ApplicationID app) {
    return concat(ApduCommands.SELECT_APPLICATION.getCommandHeader(), app.getApplicationIdData());
  }

  @Override
  public ApduResponse read(Card card, ElementaryFile ef) throws ApduException {
    // Example: maxLength 200 goes out as one read at offset 0 expecting 200 bytes; maxLength 255
    // or more takes the chunked path, driven by minLength and length.
    if (ef.getMaxLength() < MAXIMUM_DATA_SIZE) {
      return transmit(card, getReadBinaryDataCommand((byte) 0, (byte) 0, (byte) ef.getMaxLength()));
    } else {
      return readLongDataBlock(card, ef);
    }
  }

  @Override
  public ApduResponse performHash(Card card, HashAlgorithm algorithm)
    throws ApduException {
    return transmit(card, getPerformHashOfFileCommand(algorithm));
  }

  @Override
  public ApduResponse readSignature(Card card, int hashLength) throws ApduException {
    return transmit(card, getSignatureCommand(hashLength));
  }

  /**
   * Result layout: bytes up to minLength, then the variable bytes if the file can exceed its
   * minimum, then 9000, because ResponseAPDU treats the last two bytes as the status word and the
   * rest as data.
   */
  private ApduResponse readLongDataBlock(Card card, ElementaryFile ef) throws ApduException {
    List<byte[]> fetchedData = new ArrayList<>();
    byte[] minimumLengthBytes = strictReadLongDataBlock(card, ef);

    fetchedData.add(minimumLengthBytes);
    if (ef.getMaxLength() > ef.getMinLength()) {
      byte[] variableLengthBytes = failsafeReadLongDataBlock(card, ef);

      fetchedData.add(variableLengthBytes);
    }

    fetchedData.add(POSITIVE_APDU_RESPONSE.getStatusCodeBytes());

    byte[] result = ByteUtil.flat(fetchedData);

    log.trace("Fetched data: {}", ByteUtil.bytesToHexString(result, " "));

    return new DefaultApduResponse(new ResponseAPDU(result));
  }

  private byte[] failsafeReadLongDataBlock(Card card, ElementaryFile ef) throws ApduException {
    List<byte[]> fetchedData = new ArrayList<>();

    // Example with minLength 600 and length 1000: minOffset 2, lengthDiff 90,
    // bytesToFullOffsetLength 165, so the chunk at offset 510 is read whole and its last 165 bytes
    // (file bytes 600 to 764) are kept; actualLength is then 1000 - 600 - 165 = 235, giving no
    // full fetch and one 235-byte read at offset 765, 400 bytes in all.
    int minOffset = ef.getMinLength() / MAXIMUM_DATA_SIZE;
    int lengthDiff = ef.getMinLength() % MAXIMUM_DATA_SIZE;
    int bytesToFullOffsetLength = MAXIMUM_DATA_SIZE - lengthDiff;

    byte[] data;
    // When minLength is a multiple of 255, lengthDiff is 0 and the whole chunk starting at
    // minLength is kept.
    if (bytesToFullOffsetLength != 0) {
      data = fetchDataWithRecovery(card, ef, minOffset * MAXIMUM_DATA_SIZE, lengthDiff,
        bytesToFullOffsetLength, true);

      fetchedData.add(data);
    }

    minOffset++;
    // If length ends inside that first partial chunk, actualLength is zero or negative and both
    // the loop and the remainder read are skipped.
    int actualLength = ef.getLength() - ef.getMinLength() - bytesToFullOffsetLength;
    int amountOfFullFetches = actualLength / MAXIMUM_DATA_SIZE;
    for (int i = 0; i < amountOfFullFetches; i++) {
      data = fetchDataWithRecovery(card, ef, (minOffset + i) * MAXIMUM_DATA_SIZE, 0,
        MAXIMUM_DATA_SIZE, false);

      fetchedData.add(data);
    }

    int dataToFetch = actualLength % MAXIMUM_DATA_SIZE;
    if (0 < dataToFetch) {
      int offset = MAXIMUM_DATA_SIZE * (minOffset + amountOfFullFetches);
      data = fetchDataWithRecovery(card, ef, offset, 0, dataToFetch, false);

      fetchedData.add(data);
    }

    return flat(fetchedData);
  }

  private byte[] fetchDataWithRecovery(Card card, ElementaryFile ef, int fullOffset, int shiftInOffset,
                                       int desiredLength, boolean lastBytes) throws ApduException {
    // Always asks for a full chunk (the byte -1 is 0xFF, 255) at a chunk boundary; the processor
    // built for these parameters decides what to keep from the reply, and only the data part of
    // its result is returned.
    ApduResponse response = fetchData(card, (byte) -1, fullOffset);
    ApduResponse handledResponse = ResponseProcessorFactory.getReadOperationResponseProcessor(
      this, card, ef, fullOffset, shiftInOffset, desiredLength, lastBytes).process(response);
    return handledResponse.getData();
  }

  /**
   * Any non-positive full chunk or final partial read aborts with IllegalStateException.
   */
  private byte[] strictReadLongDataBlock(Card card, ElementaryFile ef) throws ApduException {
    List<byte[]> fetchedData = new ArrayList<>();
    // Example: minLength 600 gives full reads at offsets 0 and 255, then the remaining 90 bytes at
    // 510; an empty data part from a positive full read is dropped rather than added.
    int amountOfFullFetches = ef.getMinLength() / MAXIMUM_DATA_SIZE;

    ApduResponse response;
    byte[] data;
    for (int i = 0; i < amountOfFullFetches; i++) {
      response = fetchData(card, (byte) -1, MAXIMUM_DATA_SIZE * i);

      if (!response.isPositive()) {
        throw new IllegalStateException(
          "Could not retrieve data. Response: " + response.getResponseCode() + " retrieved length: "
            + (i * MAXIMUM_DATA_SIZE));
      }

      data = response.getData();
      if (data.length != 0) {
        fetchedData.add(data);
      }
    }

    int dataToFetch = ef.getMinLength() % MAXIMUM_DATA_SIZE;
    if (0 < dataToFetch) {
      response = fetchData(card, (byte) dataToFetch, MAXIMUM_DATA_SIZE * amountOfFullFetches);

      if (!response.isPositive()) {
        throw new IllegalStateException(
          "Could not retrieve data. Response: " + response.getResponseCode() + " retrieved length: "
            + (amountOfFullFetches * MAXIMUM_DATA_SIZE));
      }
      fetchedData.add(response.getData());
    }

    return flat(fetchedData);
  }

  /**
   * Reads binary data with provided offset and data length
   *
   * @param card       smartcard
   * @param dataLength expected response data length
   * @param offset     offset for data
   * @return ApduResponse for provided data and parameters
   */
  ApduResponse fetchData(Card card, byte dataLength, int offset) throws ApduException {
    // The two bytes from encodeOnTwoBytes follow the header as the offset pair; dataLength is the
    // expected reply length, with -1 meaning 255.
    byte[] offsetBytes = encodeOnTwoBytes(offset);

    return transmit(card, getReadBinaryDataCommand(offsetBytes[0], offsetBytes[1], dataLength));
  }

  public ApduResponse transmit(Card card, byte[] command) throws ApduException {
    return transmit(card, command, true);
  }

  /**
   * The recursive call passes false, so a command is tried at most twice.
   */
  private ApduResponse transmit(Card card, byte[] command, boolean shouldTryResetCard)
    throws ApduException {

    if ((card == null) || (command == null)) {
      // A null card or command yields two zero bytes: status 0000, no data and isPositive false,
      // rather than an exception.
      return new DefaultApduResponse(new ResponseAPDU(new byte[2]));
    }

    CommandAPDU apduCommand;
    try {
      apduCommand = new CommandAPDU(command);
      log.trace("Transmitting command: " + ByteUtil.bytesToHexString(apduCommand.getBytes(), " "));
      DefaultApduResponse transmitResponse = new DefaultApduResponse(card.getBasicChannel().transmit(apduCommand));
      log.trace("Response: " + bytesToHexString(transmitResponse.getBytes(), " "));
      return transmitResponse;
    } catch (CardException e) {
      if (shouldTryResetCard) {
        log.warn("Problem with transmit command. Retry transmit for {}", card);
        try {
          Thread.sleep(TRANSMIT_RETRY_DELAY);
          return transmit(card, command, false);
        } catch (InterruptedException e1) {
          // An interrupted sleep falls through past this block, so the ApduException below is
          // built from the first CardException.
          log.error("Thread interrupted");
        } catch (ApduException e3) {
          // The retry's own failure carries the error code the scanner's protocol fallback reads.
          throw e3;
        } catch (Exception e2) {
          log.warn("Caught exception while transmit", e2);
          // Any other failure during the retry returns a response without data, which is not
          // positive.
          return new DefaultApduResponse(new ResponseAPDU(new byte[2]));
        }
      }
      log.error("Could not transmit command to card {}", card);
      throw createApduException(e);
    }
  }

  private ApduException createApduException(CardException e) {
    // With no cause message the constructor without a code is used; a message containing 0x45d
    // gives code 0x045d, any other gives 0x0000.
    if ((e.getCause() == null) || (e.getCause().getMessage() == null)) {
      return new ApduException("Could not transmit command", e);
    }
    if (e.getCause().getMessage().contains("0x45d")) {
      return new ApduException("Could not transmit command", 0x045d, e);
    } else {
      return new ApduException("Could not transmit command", 0x0000, e);
    }
  }

  /**
   * Provides header data for bigger amount of data
   *
   * @param elementaryFile file to read/update
   * @param type           current operation type
   * @param length         length of data
   * @return bytes representation of ef information
   */
  @Override
  public byte[] getHeader(ElementaryFile elementaryFile, Type type, int length) {
    // Five bytes: file identifier MSB and LSB, the FileMode value for the operation type and file
    // generation, then the two length bytes.
    byte[] lengthBytes = encodeOnTwoBytes(length);
    FileIdentifier fileIdentifier = elementaryFile.getIdentifier();
    FileMode fileMode = FileMode.get(type, elementaryFile.getGeneration());
    return new byte[] {fileIdentifier.getFileIdentifierMSB(), fileIdentifier.getFileIdentifierLSB(),
      fileMode.getValue(), lengthBytes[0], lengthBytes[1]};
  }

  @Override
  public Optional<String> getRfid(Card card) {
    try {
      // transmit's own retry is off, so only RetryOperation repeats; an exception, a non-positive
      // status or empty data all give Optional.empty, otherwise the data comes back as hex without
      // separators.
      ApduResponse response = retryOperation.runProcess(() -> transmit(card, ApduCommands.GET_RFID.getCommandHeader(),
        false));
      if (response.isPositive() && response.containsData()) {
        return Optional.of(bytesToHexString(response.getData(), ""));
      }
    } catch (Exception e) {
      return Optional.empty();
    }
    return Optional.empty();
  }

  private byte[] getSelectElementaryFileCommand(byte fileIdP1, byte fileIdP2) {
    return ByteUtil.concat(SELECT_ELEMENTARY_FILE.getCommandHeader(), new byte[] {fileIdP1, fileIdP2});
  }

  private byte[] getReadBinaryDataCommand(byte offsetMSB, byte offsetLSB, byte expectedFileLength) {
    // Header, two offset bytes, then the expected length byte.
    return concat(READ_BINARY_WITH_OFFSET.getCommandHeader(), new byte[] {offsetMSB, offsetLSB, expectedFileLength});
  }

  private byte[] getUpdateBinaryCommand(int offset, byte[] data) {
    byte[] offsetData = encodeOnTwoBytes(offset);
    byte[] length = new byte[] {(byte) data.length};

    return concat(UPDATE_BINARY.getCommandHeader(), concat(offsetData, concat(length, data)));
  }

  private byte[] getPerformHashOfFileCommand(HashAlgorithm algorithm) {
    return concat(PERFORM_HASH_OF_FILE.getCommandHeader(), new byte[] {algorithm.getP2Identifier()});
  }

  private byte[] getSignatureCommand(int hashLength) {
    // Lengths above 255 cannot fit the single trailing byte and are rejected.
    if (hashLength > MAXIMUM_HASH_SIZE) {
      throw new IllegalArgumentException("Hash length cannot be greater than: " + MAXIMUM_HASH_SIZE);
    }
    return concat(GET_SIGNATURE.getCommandHeader(), new byte[] {(byte) hashLength});
  }
}
