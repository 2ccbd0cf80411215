/*
 * Status words used by the read code: the string form is matched against getResponseCode, the byte
 * form is appended when responses are rebuilt.
 */
package com.solraria.tisweb.dmm.tacho.cardreader.core.apdu;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
enum ApduResponseCode {
  POSITIVE_APDU_RESPONSE("9000", new byte[]{(byte) 0x90, 0}),
  EF_INCOMPATIBLE_LENGTH_GENERAL_RESPONSE("6700", new byte[]{(byte) 0x67, 0}),
  EF_INCOMPATIBLE_LENGTH_WITH_SIZE_RESPONSE("6Cxx", new byte[]{(byte) 0x6c, 0});

  private String statusCode;
  private byte[] statusCodeBytes;
}
