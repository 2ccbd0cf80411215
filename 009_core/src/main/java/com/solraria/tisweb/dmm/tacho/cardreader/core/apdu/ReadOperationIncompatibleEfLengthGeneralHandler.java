package com.solraria.tisweb.dmm.tacho.cardreader.core.apdu;

import static com.solraria.tisweb.dmm.tacho.cardreader.core.apdu.ApduResponseCode.EF_INCOMPATIBLE_LENGTH_GENERAL_RESPONSE;
import static com.solraria.tisweb.dmm.tacho.cardreader.core.apdu.ApduResponseCode.POSITIVE_APDU_RESPONSE;
import static com.solraria.tisweb.dmm.tacho.cardreader.util.ByteUtil.concat;
import static com.solraria.tisweb.dmm.tacho.cardreader.util.ByteUtil.flat;

import com.solraria.tisweb.dmm.tacho.cardreader.api.ApduException;
import com.solraria.tisweb.dmm.tacho.cardreader.api.ApduResponse;
import com.solraria.tisweb.dmm.tacho.cardreader.api.ElementaryFile;

import java.util.ArrayList;
import java.util.List;

import javax.smartcardio.Card;
import javax.smartcardio.ResponseAPDU;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@RequiredArgsConstructor
@Slf4j
/**
 * Case: Attempt to read block of data with size of
 * {@link ApduFacadeImpl#MAXIMUM_DATA_SIZE} when available data is smaller.
 * Responder responds with: 0x6700
 * Approach: read byte after byte on provided offset and concatenate
 * response
 */
class ReadOperationIncompatibleEfLengthGeneralHandler implements ResponseHandler {

  private final static ApduResponseCode RESPONSE_CODE = EF_INCOMPATIBLE_LENGTH_GENERAL_RESPONSE;

  private final ApduFacadeImpl facade;
  private final Card card;
  private final ElementaryFile ef;
  private final int offset;
  private final boolean lastBytes;

  @Override
  public boolean canHandle(ApduResponse response) {
    return RESPONSE_CODE.getStatusCode().equalsIgnoreCase(response.getResponseCode());
  }

  @Override
  public ApduResponse process(ApduResponse response) throws ApduException {
    log.info("Cannot read all {} bytes from: ef {} from card as remaining bytes amount is smaller than 255. Reading single byte",
      ApduFacadeImpl.MAXIMUM_DATA_SIZE, ef.getName());

    // The offset already includes the shift inside the chunk, so the bytes read here follow the
    // ones read before; desiredLength is not applied.
    byte[] fetchedData = failsafeFetch(card, (byte) 1, offset);

    // Any bytes are reported as success even if fewer than requested were read.
    if (fetchedData.length > 0) {
      return new DefaultApduResponse(new ResponseAPDU(
        concat(fetchedData, POSITIVE_APDU_RESPONSE.getStatusCodeBytes())));
    }

    log.info("Could not handle response: {}", response.getResponseCode());

    // Returns only the status of the original 6700 reply, without data.
    return new DefaultApduResponse(new ResponseAPDU(response.getResponseCodeBytes()));
  }

  /**
   * The final failing read is still added; its data is normally empty, so flattening is unchanged.
   */
  private byte[] failsafeFetch(Card card, byte failSafeLength, int offset) throws ApduException {
    List<byte[]> fetchedData = new ArrayList<>();
    ApduResponse response;
    // Ends only on a non-positive status, so a card that always answers positively never stops
    // this loop.
    do {
      //one byte offset size should ensure that all data for a file will be delivered
      response = facade.fetchData(card, failSafeLength, offset + (fetchedData.size() * failSafeLength));

      fetchedData.add(response.getData());
    } while (response.isPositive());

    return flat(fetchedData);
  }
}
