/*
 * Wraps a javax.smartcardio ResponseAPDU: its data is every byte before the last two, and the
 * response code is SW1 and SW2 joined as one hex string.
 */
package com.solraria.tisweb.dmm.tacho.cardreader.core.apdu;

import com.solraria.tisweb.dmm.tacho.cardreader.api.ApduResponse;
import com.solraria.tisweb.dmm.tacho.cardreader.util.ByteUtil;

import javax.smartcardio.ResponseAPDU;

import lombok.EqualsAndHashCode;

@EqualsAndHashCode
class DefaultApduResponse implements ApduResponse {
  private ResponseAPDU original;

  public DefaultApduResponse(ResponseAPDU cardReaderResponse) {
    original = cardReaderResponse;
  }

  @Override
  public boolean isPositive() {
    if (original == null) {
      return false;
    }
    // 9000 contains no letters, so the letter case byteToHexString produces cannot change this
    // equals check.
    return getResponseCode().equals(ApduResponseCode.POSITIVE_APDU_RESPONSE.getStatusCode());
  }

  @Override
  public byte[] getBytes() {
    return original.getBytes();
  }

  @Override
  public byte[] getData() {
    return original.getData();
  }

  @Override
  public byte[] getResponseCodeBytes() {
    return new byte[] {(byte) original.getSW1(), (byte) original.getSW2()};
  }

  @Override
  public String getResponseCode() {
    return ByteUtil.byteToHexString((byte) original.getSW1()) + ByteUtil.byteToHexString((byte) original.getSW2());
  }

  @Override
  public boolean containsData() {
    return original.getData().length > 0;
  }
}
