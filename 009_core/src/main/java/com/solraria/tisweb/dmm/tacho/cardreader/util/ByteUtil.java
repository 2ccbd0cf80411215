/*
 * Static byte helpers for the card reader: concatenation with null entries skipped, uppercase hex
 * text, unsigned reading of bytes, and big-endian encoding of ints into two or four bytes.
 */
package com.solraria.tisweb.dmm.tacho.cardreader.util;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import lombok.experimental.UtilityClass;

/**
 * Byte helpers for the card reader; multi-byte values are big-endian, as on the card.
 */
@UtilityClass
public class ByteUtil {

    public static byte[] concat(byte[] first, byte[] second) {
        List<byte[]> arrays = new ArrayList<>();
        arrays.add(first);
        arrays.add(second);
        // Null arguments are skipped by flat, so concat(null, b) gives the same bytes as b in a
        // new array.
        return flat(arrays);
    }

    public static byte[] concat(byte[] first, List<byte[]> rest) {
        List<byte[]> arrays = new ArrayList<>();
        arrays.add(first);
        // The rest keep their list order after first; a null element inside rest is skipped, not
        // rejected.
        arrays.addAll(rest);
        return flat(arrays);
    }

    public static byte[] flat(List<byte[]> arrays) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        for (byte[] array : arrays) {
            if (array != null) {
                outputStream.write(array, 0, array.length);
            }
        }
        return outputStream.toByteArray();
    }

    public static String bytesToHexString(byte[] bytes, String separator) {
        if (bytes == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(byteToHexString(bytes[i]));
        }
        return builder.toString();
    }

    public static String byteToHexString(byte value) {
        return String.format("%02X", value & 0xFF);
    }

    public static int asInt(byte value) {
        return value & 0xFF;
    }

    public static int asInt(byte high, byte low) {
        // Big-endian: high 0x01 and low 0x02 give 256 + 2 = 258, and each byte is masked first so
        // (byte) 0xFF counts as 255.
        return (asInt(high) << 8) | asInt(low);
    }

    public static byte[] encodeOnTwoBytes(int value) {
        // Keeps only the low 16 bits: 258 gives {0x01, 0x02}, and for 70000 the higher bits are
        // dropped.
        return new byte[] {(byte) (value >> 8), (byte) value};
    }

    public static byte[] encodeInteger(int value) {
        // Most significant byte first, for example 258 gives {0x00, 0x00, 0x01, 0x02}.
        return new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /**
     * Reads the first length bytes of data as an unsigned number.
     */
    public static long parseUnsignedInt(int length, byte[] data) {
        // Example: length 2 and data {0x01, 0x02, ...} give 258; length 0 gives 0, and a length
        // beyond data.length throws ArrayIndexOutOfBoundsException.
        long result = 0;
        for (int i = 0; i < length; i++) {
            result = (result << 8) | asInt(data[i]);
        }
        return result;
    }
}
