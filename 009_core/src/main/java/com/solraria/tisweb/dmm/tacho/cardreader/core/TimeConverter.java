/*
 * Converts between time values and 4-byte encodings of whole seconds since the Unix epoch, using
 * ByteUtil for the byte layout.
 */
package com.solraria.tisweb.dmm.tacho.cardreader.core;

import com.solraria.tisweb.dmm.tacho.cardreader.util.ByteUtil;

import java.time.Duration;
import java.time.Instant;
import java.time.temporal.Temporal;

import lombok.experimental.UtilityClass;

@UtilityClass
public final class TimeConverter {

  private static final Instant JANUARY_1_1970 = Instant.ofEpochSecond(0, 0);

  public static byte[] convert(final Temporal instant) {
    // The absolute distance is used, so a time before 1970 encodes the same as one equally far
    // after it. The int cast keeps only the low 32 bits of the seconds; 100 s after the epoch
    // encodes 100.
    final long seconds = Duration.between(JANUARY_1_1970, instant).abs().getSeconds();
    return ByteUtil.encodeInteger((int) seconds);
  }

  public static Instant convert(final byte[] data) {
    // Anything but exactly 4 bytes gives null instead of throwing.
    if (data == null || data.length != 4) {
      return null;
    }
    // Parsed unsigned, so the result can reach 2^32 − 1 seconds after the epoch.
    return JANUARY_1_1970.plusSeconds(ByteUtil.parseUnsignedInt(4, data));
  }
}
