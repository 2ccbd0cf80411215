/*
 * Handles a 9000 reply to a full 255-byte chunk read by keeping only the wanted slice and
 * re-adding 9000 so the result stays positive.
 */
package com.solraria.tisweb.dmm.tacho.cardreader.core.apdu;

import static com.solraria.tisweb.dmm.tacho.cardreader.core.apdu.ApduResponseCode.POSITIVE_APDU_RESPONSE;
import static com.solraria.tisweb.dmm.tacho.cardreader.util.ByteUtil.concat;

import com.solraria.tisweb.dmm.tacho.cardreader.api.ApduResponse;

import java.util.Arrays;

import javax.smartcardio.ResponseAPDU;

import lombok.AllArgsConstructor;

@AllArgsConstructor
/**
 * Reply for read operation
 */
class ReadOperationSuccessHandler implements ResponseHandler {

  private final static ApduResponseCode RESPONSE_CODE = POSITIVE_APDU_RESPONSE;

  private int desiredLength;
  /**
   * true keeps the last desiredLength bytes of the chunk, false keeps the first ones.
   */
  private boolean lastBytes;

  @Override
  public boolean canHandle(ApduResponse response) {
    return RESPONSE_CODE.getStatusCode().equalsIgnoreCase(response.getResponseCode());
  }

  @Override
  public ApduResponse process(ApduResponse response) {
    byte[] data = response.getData();
    if (data.length != 0) {
      byte[] bytesToFullOffset;
      if (lastBytes) {
        // Example: desiredLength 165 copies indexes 90 to 254, the tail starting where the file's
        // minimum length ends inside the chunk.
        bytesToFullOffset = Arrays.copyOfRange(data, ApduFacadeImpl.MAXIMUM_DATA_SIZE - desiredLength,
          ApduFacadeImpl.MAXIMUM_DATA_SIZE);

        if (bytesToFullOffset.length != desiredLength) {
          throw new IllegalStateException("Wrong number of bytes readed");
        }
      } else {
        bytesToFullOffset = Arrays.copyOfRange(data, 0, desiredLength);

        if (bytesToFullOffset.length != desiredLength) {
          throw new IllegalStateException("Wrong number of bytes readed");
        }
      }
      return new DefaultApduResponse(new ResponseAPDU(
        concat(bytesToFullOffset, POSITIVE_APDU_RESPONSE.getStatusCodeBytes())));
    }

    // An empty data part is passed on unchanged.
    return response;
  }
}
