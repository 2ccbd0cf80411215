/*
 * Checks the parser ByteUtil: hex formatting with and without a separator, order-keeping
 * concatenation, and copies that do not share storage with their source.
 */
package com.solraria.tisweb.dmm.dtco.parser.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ByteUtilTest {

    @Test
    void hexStringIsUpperCaseWithSeparator() {
        // Covers leading-zero padding (0x0a gives "0A") and a negative byte (0xff gives "FF"); the
        // empty separator joins the digits directly.
        assertEquals("0A FF 10", ByteUtil.bytesToHexString(new byte[]{0x0a, (byte) 0xff, 0x10}, " "));
        assertEquals("0AFF", ByteUtil.bytesToHexString(new byte[]{0x0a, (byte) 0xff}, ""));
    }

    @Test
    void concatAndFlatKeepOrder() {
        // The empty third array adds nothing, so three inputs still give exactly three bytes.
        byte[] joined = ByteUtil.concat(new byte[]{1}, new byte[]{2, 3}, new byte[0]);
        assertArrayEquals(new byte[]{1, 2, 3}, joined);
        assertArrayEquals(new byte[]{4, 5, 6}, ByteUtil.flat(Arrays.asList(new byte[]{4}, new byte[]{5, 6})));
    }

    @Test
    void copyIsIndependent() {
        byte[] source = {7, 8};
        byte[] copy = ByteUtil.copy(source);
        // The source is changed after copying; the copy keeps {7, 8} only if it has its own
        // storage.
        source[0] = 0;
        assertNotSame(source, copy);
        assertArrayEquals(new byte[]{7, 8}, copy);
    }
}
