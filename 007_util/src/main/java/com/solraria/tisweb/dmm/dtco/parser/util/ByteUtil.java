/*
 * Static byte-array helpers for the parser: an uppercase hex dump with a chosen separator,
 * concatenation, and copying.
 */
package com.solraria.tisweb.dmm.dtco.parser.util;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

import lombok.experimental.UtilityClass;

@UtilityClass
public class ByteUtil {

    public static String bytesToHexString(byte[] bytes, String separator) {
        // A null array gives an empty string instead of an exception.
        if (bytes == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                builder.append(separator);
            }
            // Masking with 0xFF gives the unsigned value 0..255, so (byte) 0xFF prints as "FF" and
            // 0x0A as "0A".
            builder.append(String.format("%02X", bytes[i] & 0xFF));
        }
        return builder.toString();
    }

    public static byte[] concat(byte[]... arrays) {
        return flat(Arrays.asList(arrays));
    }

    public static byte[] copy(byte[] bytes) {
        // Null stays null; otherwise the result is a new array, so changes to it do not reach the
        // input.
        return bytes == null ? null : Arrays.copyOf(bytes, bytes.length);
    }

    public static byte[] flat(List<byte[]> arrays) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        for (byte[] array : arrays) {
            // Null entries are skipped rather than failing, and the rest keep their list order.
            if (array != null) {
                outputStream.write(array, 0, array.length);
            }
        }
        return outputStream.toByteArray();
    }
}
