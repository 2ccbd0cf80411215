/*
 * Builds small driver-card downloads byte by byte through Out, a ByteArrayOutputStream with
 * big-endian writers. card writes the ICC and IC blocks, then one application with type 0. With
 * generation2 it adds a second application with type 2. Each application writes its signed EFs in
 * this order: application identification, identification, and optionally card download. The public
 * constants are the values that tests assert after parsing these images.
 */
package com.solraria.tisweb.osgi.dmm.device.core;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Arrays;

/**
 * Small driver-card downloads for the tests, in the card-download layout (file id, block type,
 * length, data; signed EFs followed by a zero-filled signature block): ICC, IC, and per
 * generation the application identification, identification and, optionally, the last card
 * download.
 */
public final class CardImages {

    public static final String CARD_ID = "DF00000012345601";
    public static final String SURNAME = "Meier";
    public static final String FIRST_NAMES = "Hans Peter";
    public static final Instant LAST_DOWNLOAD = Instant.parse("2023-03-04T09:15:00Z");
    /**
     * Numeric nation code, written as the first byte of each application's identification record.
     */
    private static final int GERMANY = 13;

    private CardImages() {
    }

    public static byte[] card(boolean generation2, boolean withCardDownload) {
        Out out = new Out();
        out.block(0x0002, 0, new Out().u8(1).u32(0x12345).u8(6).u8(0x19).u8(1).u8(0x10).ia5("e1-00017", 8)
                .u8(0x21).ia5("DE", 2).u16(1).u8(5).u16(0x0102).toByteArray());
        // IC block of eight zero bytes.
        out.block(0x0005, 0, new byte[8]);
        // Generation 1 signatures are 128 bytes and generation 2 signatures are 64. Example: the
        // generation 1 identification gives blocks of type 0 and 1, and the generation 2 one gives
        // types 2 and 3.
        application(out, 0, new Out().u8(1).u8(0).u8(0).u8(2).u8(2).u16(64).u16(3).u8(3), 128, withCardDownload);
        if (generation2) {
            application(out, 2, new Out().u8(1).u8(1).u8(0).u8(2).u8(2).u16(64).u16(3).u16(3).u16(2).u16(2).u16(2),
                    64, withCardDownload);
        }
        return out.toByteArray();
    }

    private static void application(Out out, int type, Out applicationId, int signature, boolean withCardDownload) {
        out.signed(0x0501, type, applicationId.toByteArray(), signature);
        // The record holds the nation code, the 16-character card number, the authority name,
        // three times, the holder's surname and first names, four single bytes and a 2-character
        // language code.
        Out identification = new Out().u8(GERMANY).ia5(CARD_ID, 16).name("Kraftfahrt-Bundesamt")
                .time(Instant.parse("2019-06-01T00:00:00Z")).time(Instant.parse("2019-06-01T00:00:00Z"))
                .time(Instant.parse("2024-05-31T23:59:59Z"))
                .name(SURNAME).name(FIRST_NAMES).u8(0x19).u8(0x85).u8(4).u8(0x12).ia5("de", 2);
        out.signed(0x0520, type, identification.toByteArray(), signature);
        if (withCardDownload) {
            // The card-download EF holds a single four-byte time, LAST_DOWNLOAD.
            out.signed(0x050E, type, new Out().time(LAST_DOWNLOAD).toByteArray(), signature);
        }
    }

    private static final class Out extends ByteArrayOutputStream {
        Out u8(int v) {
            write(v & 0xFF);
            return this;
        }

        /**
         * High byte first. u8 masks each byte, so u16(0x0102) writes 01 02.
         */
        Out u16(int v) {
            return u8(v >> 8).u8(v);
        }

        Out u32(long v) {
            // Keeps only the low 32 bits of v. time relies on this to write epoch seconds in four
            // bytes.
            return u16((int) (v >> 16)).u16((int) v);
        }

        Out time(Instant t) {
            return u32(t.getEpochSecond());
        }

        /**
         * Pads with spaces up to length and cuts longer text. Characters outside Latin-1 become
         * '?' through getBytes' replacement. Example: ia5("DE", 2) writes exactly two bytes.
         */
        Out ia5(String s, int length) {
            byte[] b = new byte[length];
            Arrays.fill(b, (byte) ' ');
            byte[] text = s.getBytes(StandardCharsets.ISO_8859_1);
            System.arraycopy(text, 0, b, 0, Math.min(text.length, length));
            write(b, 0, length);
            return this;
        }

        /** Code page 1 (Latin-1) and 35 characters. */
        Out name(String s) {
            return u8(1).ia5(s, 35);
        }

        /**
         * The header is a two-byte id, a one-byte type and a two-byte length. Data longer than
         * 65535 bytes would have its length cut to 16 bits by u16.
         */
        void block(int fid, int type, byte[] data) {
            u16(fid).u8(type).u16(data.length);
            write(data, 0, data.length);
        }

        /**
         * The signature block follows its data block with type + 1 and holds signature zero bytes.
         */
        void signed(int fid, int type, byte[] data, int signature) {
            block(fid, type, data);
            block(fid, type + 1, new byte[signature]);
        }
    }
}
