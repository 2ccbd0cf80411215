package com.solraria.tisweb.dmm.tacho.cardreader.core.apdu;

import static com.solraria.tisweb.dmm.tacho.cardreader.core.apdu.ApduResponseCode.EF_INCOMPATIBLE_LENGTH_WITH_SIZE_RESPONSE;

import com.solraria.tisweb.dmm.tacho.cardreader.api.ApduException;
import com.solraria.tisweb.dmm.tacho.cardreader.api.ApduResponse;
import com.solraria.tisweb.dmm.tacho.cardreader.api.ElementaryFile;

import javax.smartcardio.Card;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@RequiredArgsConstructor
@Slf4j
/**
 * Case: Attempt to read block of data with size of {@link ApduFacadeImpl#MAXIMUM_DATA_SIZE}
 * when available data is smaller.
 * Responder responds with: 6CXX
 * Approach: read whole available block of data
 */
class ReadOperationIncompatibleEfLengthHandler implements ResponseHandler {

  private final static ApduResponseCode RESPONSE_CODE = EF_INCOMPATIBLE_LENGTH_WITH_SIZE_RESPONSE;

  private final ApduFacadeImpl apduFacade;
  private final Card card;
  private final ElementaryFile ef;
  private final int offset;
  private final boolean lastBytes;

  @Override
  public boolean canHandle(ApduResponse response) {
    // only SW1 is fixed, SW2 carries the available length
    return response.getResponseCode().regionMatches(true, 0, RESPONSE_CODE.getStatusCode(), 0, 2);
  }

  @Override
  public ApduResponse process(ApduResponse response) throws ApduException {
    String responseCode = response.getResponseCode();
    // SW2 parsed from hex, for example 6C2A gives 42 bytes available.
    int availableLength = Integer.parseInt(responseCode.substring(2), 16);

    log.info("Cannot read all {} bytes from: ef {} from card as remaining bytes amount is smaller than 255. Reading available bytes",
      ApduFacadeImpl.MAXIMUM_DATA_SIZE, ef.getName());

    // The result is returned as is: desiredLength and lastBytes are not applied to it.
    return apduFacade.fetchData(card, (byte) availableLength, offset);
  }
}
