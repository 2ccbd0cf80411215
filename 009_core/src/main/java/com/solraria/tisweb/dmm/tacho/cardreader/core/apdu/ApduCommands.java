/*
 * Fixed leading bytes of each card command; ApduFacadeImpl appends file identifiers, offsets,
 * lengths, hash or data bytes to these headers, while GET_RFID is sent exactly as it stands.
 */
package com.solraria.tisweb.dmm.tacho.cardreader.core.apdu;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
enum ApduCommands {
  SELECT_APPLICATION(new byte[] {0x00, (byte) 0xa4, 0x04, 0x0c, 0x06}),
  SELECT_ELEMENTARY_FILE(new byte[] {0, (byte) 0xA4, 2, 0xC, 2}),
  PERFORM_HASH_OF_FILE(new byte[] {(byte) 0x80, 0x2A, (byte) 0x90}),
  GET_SIGNATURE(new byte[] {0x00, 0x2A, (byte) 0x9E, (byte) 0x9A}),
  READ_BINARY_WITH_OFFSET(new byte[] {0x0, (byte) 0xB0}),
  UPDATE_BINARY(new byte[] {0x0, (byte) 0xD6}),
  GET_RFID(new byte[] {(byte) 0xFF, (byte) 0xCA, 0x0, 0x0, 0x0});

  private byte[] commandHeader;
}
