/*
 * Builds tachograph driver-card images as byte arrays for parser tests and for writing .ddd files.
 * Small record builders produce each EF's content through the nested big-endian writer Out.
 * generation1Df and generation2Df then frame that content as blocks, and signed EFs get a
 * zero-filled signature block. A generation 2 card is the shared EFs, then the complete generation
 * 1 DF, then the generation 2 DF. Record sizes differ between generations, so several builders
 * take a flag or a count that selects the layout.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.testdata;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.Arrays;

/**
 * Writes driver-card download files for the tests, after the card-download layout of the
 * tachograph data dictionary (Annex 1B/1C): each EF as file id (2), block type (1), length (2) and
 * data, signed EFs followed by a signature block of the same file id. The signatures and
 * certificates are zero-filled (signature verification is not part of these tests).
 * <p>
 * The content is small: 2 events and 2 faults per type, 3 vehicle and 3 place records, and an
 * activity ring buffer of 64 bytes holding three days, the second of which runs across the end of
 * the buffer. {@code main(dir)} writes {@code driver-card-gen1.ddd} and {@code driver-card-gen2.ddd}
 * (a generation 2 version 2 card that also holds the generation 1 part), which the smart-card terminal stand-in can serve
 * as card images.
 */
public final class DriverCardDownloadFiles {

    public static final String CARD_NUMBER = "DF000000123456";
    public static final String REPLACEMENT_INDEX = "0";
    public static final String RENEWAL_INDEX = "1";
    public static final String SURNAME = "Meier";
    public static final String FIRST_NAMES = "Hans Peter";
    /**
     * Nation code written into every nation byte of the card.
     */
    public static final int GERMANY = 13;
    public static final Instant ISSUE = Instant.parse("2019-06-01T00:00:00Z");
    public static final Instant EXPIRY = Instant.parse("2024-05-31T23:59:59Z");
    public static final Instant LAST_DOWNLOAD = Instant.parse("2023-03-04T09:15:00Z");
    public static final Instant DAY1 = Instant.parse("2023-03-01T00:00:00Z");
    public static final String VRN_A = "B-AB 1234";
    public static final String VRN_B = "M-XY 99";
    public static final String VIN_A = "WDB9634031L000001";
    /**
     * Size of the activity ring buffer; it is written into the application identification and also
     * sizes the ring array in activity().
     */
    public static final int ACTIVITY_STRUCTURE_LENGTH = 64;

    /** Activity changes per day as (activity, minute of day); activity 0 rest, 1 availability, 2 work, 3 driving. */
    public static final int[][][] DAYS = {
            {{0, 0}, {3, 360}, {0, 630}, {3, 675}},
            {{0, 0}, {2, 420}, {3, 480}},
            {{0, 0}, {3, 300}, {2, 540}, {0, 600}},
    };

    private DriverCardDownloadFiles() {
    }

    public static byte[] generation1Card() {
        Out out = new Out();
        commonEfs(out);
        generation1Df(out);
        return out.toByteArray();
    }

    public static byte[] generation2Card() {
        Out out = new Out();
        commonEfs(out);
        generation1Df(out);
        generation2Df(out);
        return out.toByteArray();
    }

    /** A generation 1 card whose EF Events_Data block is one record shorter than its record counts. */
    public static byte[] generation1CardWithShortEventsBlock() {
        // Walks the existing card through its 5-byte block headers (file id 2, type 1, length 2)
        // and writes every block again. out.block takes the length from the possibly shortened
        // data, so the framing stays consistent.
        byte[] card = generation1Card();
        Out out = new Out();
        int pos = 0;
        while (pos < card.length) {
            int fid = ((card[pos] & 0xFF) << 8) | (card[pos + 1] & 0xFF);
            int type = card[pos + 2] & 0xFF;
            int length = ((card[pos + 3] & 0xFF) << 8) | (card[pos + 4] & 0xFF);
            byte[] data = Arrays.copyOfRange(card, pos + 5, pos + 5 + length);
            if (fid == 0x0502 && type == 0) {
                // Only the data block of EF 0x0502 (type 0) is cut, not its signature block (type
                // 1). It loses 24 bytes, which is one event record: type byte, two 4-byte times
                // and a 15-byte registration.
                data = Arrays.copyOf(data, length - 24);
            }
            out.block(fid, type, data);
            pos += 5 + length;
        }
        return out.toByteArray();
    }

    /**
     * Shared unsigned EFs at block type 0, written once even on a generation 2 card. The first
     * holds 25 bytes built field by field, the second 8 raw bytes.
     */
    private static void commonEfs(Out out) {
        Out icc = new Out();
        icc.u8(1).u32(0x00012345).u8(0x06).u8(0x19).u8(1).u8(0x10).ia5("e1-00017", 8).u8(0x21)
                .ia5("DE", 2).u16(0x0001).u8(5).u16(0x0102);
        out.block(0x0002, 0, icc.toByteArray());
        out.block(0x0005, 0, new byte[]{0x12, 0x34, 0x56, 0x78, 0x01, 0x02, 0x03, 0x04});
    }

    private static void generation1Df(Out out) {
        int sig = 128;
        // 10 bytes in all; the activity ring size and the record counts written here must match
        // what activity(), events() and the list builders produce.
        Out appId = new Out().u8(1).u8(0).u8(0).u8(2).u8(2).u16(ACTIVITY_STRUCTURE_LENGTH).u16(3).u8(3);
        out.signed(0x0501, 0, appId.toByteArray(), sig);
        // Two zero-filled 194-byte certificate blocks, not followed by signature blocks.
        out.block(0xC100, 0, new byte[194]);
        out.block(0xC108, 0, new byte[194]);
        out.signed(0x0520, 0, identification(), sig);
        out.signed(0x050E, 0, new Out().time(LAST_DOWNLOAD).toByteArray(), sig);
        out.signed(0x0521, 0, drivingLicence(), sig);
        out.signed(0x0502, 0, events(6), sig);
        out.signed(0x0503, 0, faults(), sig);
        out.signed(0x0504, 0, activity(), sig);
        out.signed(0x0505, 0, vehicles(false), sig);
        // Place records are preceded by one leading byte set to 1; the generation 2 variant uses a
        // two-byte field.
        Out places = new Out().u8(1);
        places(places, false);
        out.signed(0x0506, 0, places.toByteArray(), sig);
        out.signed(0x0507, 0, currentUsage(), sig);
        out.signed(0x0508, 0, control(), sig);
        Out conditions = new Out();
        // One 5-byte record (time and one byte) followed by 55 empty 5-byte records, so 56 records
        // in all.
        conditions.time(Instant.parse("2023-03-02T05:00:00Z")).u8(1);
        conditions.zeros(55 * 5);
        out.signed(0x0522, 0, conditions.toByteArray(), sig);
    }

    private static void generation2Df(Out out) {
        // Data blocks use type 2, so the signature block that signed writes at type + 1 has type
        // 3; signatures are 64 bytes here instead of 128.
        int sig = 64;
        Out appId = new Out().u8(1).u8(1).u8(1).u8(2).u8(2).u16(ACTIVITY_STRUCTURE_LENGTH).u16(3).u16(3)
                .u16(2).u16(2).u16(2);
        out.signed(0x0501, 2, appId.toByteArray(), sig);
        out.block(0xC100, 2, new byte[204]);
        out.block(0xC101, 2, new byte[204]);
        out.block(0xC108, 2, new byte[204]);
        out.block(0xC109, 2, new byte[204]);
        out.signed(0x0520, 2, identification(), sig);
        out.signed(0x050E, 2, new Out().time(LAST_DOWNLOAD).toByteArray(), sig);
        out.signed(0x0521, 2, drivingLicence(), sig);
        // 11 event types at 2 records of 24 bytes each give 528 bytes, against 288 for the 6 types
        // of generation 1.
        out.signed(0x0502, 2, events(11), sig);
        out.signed(0x0503, 2, faults(), sig);
        out.signed(0x0504, 2, activity(), sig);
        out.signed(0x0505, 2, vehicles(true), sig);
        Out places = new Out().u16(1);
        places(places, true);
        out.signed(0x0506, 2, places.toByteArray(), sig);
        out.signed(0x0507, 2, currentUsage(), sig);
        out.signed(0x0508, 2, control(), sig);
        // Each generation 2 list starts with a two-byte leading value; after it come one filled
        // 5-byte record and one empty one.
        Out conditions = new Out().u16(0);
        conditions.time(Instant.parse("2023-03-02T05:00:00Z")).u8(1);
        conditions.zeros(5);
        out.signed(0x0522, 2, conditions.toByteArray(), sig);
        Out units = new Out().u16(0);
        // Record of 10 bytes (time, two bytes, 4 characters), followed by one empty record of the
        // same size.
        units.time(Instant.parse("2023-03-01T06:00:00Z")).u8(0x10).u8(0x41).ia5("0403", 4);
        units.zeros(10);
        out.signed(0x0523, 2, units.toByteArray(), sig);
        Out gnss = new Out().u16(0);
        // Record of 18 bytes: two times, one byte and three 3-byte values; one empty 18-byte
        // record follows.
        gnss.time(Instant.parse("2023-03-01T09:00:00Z")).time(Instant.parse("2023-03-01T09:00:00Z")).u8(2)
                .u24(52305).u24(13245).u24(125600);
        gnss.zeros(18);
        out.signed(0x0524, 2, gnss.toByteArray(), sig);
        // version 2 EFs (Annex 1C as amended): one border crossing, one load operation, one load type entry
        out.signed(0x0525, 2, new Out().u16(8).u16(1).u16(1).u16(1).u16(0).toByteArray(), sig);
        // Two 5-byte records (time and entry byte) plus one empty one; the leading value is 1
        // here, not 0.
        Out placesAuth = new Out().u16(1);
        placesAuth.time(Instant.parse("2023-03-01T05:55:00Z")).u8(1).time(Instant.parse("2023-03-03T16:05:00Z")).u8(0);
        placesAuth.zeros(5);
        out.signed(0x0526, 2, placesAuth.toByteArray(), sig);
        Out gnssAuth = new Out().u16(0);
        gnssAuth.time(Instant.parse("2023-03-01T09:00:00Z")).u8(1).zeros(5);
        out.signed(0x0527, 2, gnssAuth.toByteArray(), sig);
        // One 17-byte record: nation byte, one byte, the 12-byte record from gnssAuthRecord and a
        // 3-byte value.
        Out border = new Out().u16(0).u8(GERMANY).u8(1);
        gnssAuthRecord(border, "2023-03-02T10:30:00Z").u24(100200);
        out.signed(0x0528, 2, border.toByteArray(), sig);
        // One 20-byte record: time, one byte, the 12-byte record and a 3-byte value.
        Out loads = new Out().u16(0).time(Instant.parse("2023-03-02T08:00:00Z")).u8(1);
        gnssAuthRecord(loads, "2023-03-02T08:00:00Z").u24(20550);
        out.signed(0x0529, 2, loads.toByteArray(), sig);
        out.signed(0x0530, 2, new Out().u16(0).time(Instant.parse("2023-03-02T07:00:00Z")).u8(1).toByteArray(), sig);
        // An EF with empty content still gets its own 64-byte signature block.
        out.signed(0x0540, 2, new byte[0], sig);
    }

    /**
     * Appends a 12-byte record (time, one byte, two 3-byte values, one byte) and returns the same
     * writer for chaining.
     */
    private static Out gnssAuthRecord(Out o, String time) {
        return o.time(Instant.parse(time)).u8(2).u24(47400).u24(13030).u8(1);
    }

    /**
     * 143 bytes: nation, 14-character card number, two one-character indexes, a 36-byte authority
     * name, three times, two 36-byte names, four raw bytes and a 2-character language.
     */
    private static byte[] identification() {
        Out o = new Out();
        o.u8(GERMANY).ia5(CARD_NUMBER, 14).ia5(REPLACEMENT_INDEX, 1).ia5(RENEWAL_INDEX, 1)
                .name(1, "Kraftfahrt-Bundesamt").time(ISSUE).time(ISSUE).time(EXPIRY);
        o.name(1, SURNAME).name(1, FIRST_NAMES).u8(0x19).u8(0x85).u8(0x04).u8(0x12).ia5("de", 2);
        return o.toByteArray();
    }

    private static byte[] drivingLicence() {
        // 53 bytes: a 36-byte name, the nation byte and a 16-character licence number.
        return new Out().name(1, "Landratsamt Muenchen").u8(GERMANY).ia5("B072RRE2I55", 16).toByteArray();
    }

    private static byte[] events(int types) {
        Out o = new Out();
        // one "card conflict" event in the first list; the other records are empty
        o.u8(2).time(Instant.parse("2023-03-02T07:00:00Z")).time(Instant.parse("2023-03-02T07:05:00Z"))
                .vrn(GERMANY, VRN_A);
        // Completes the first type's two records and fills every other type with empty records.
        // For example, types 6 gives 24 + 5 * 48 = 264 zero bytes, for 288 in all.
        o.zeros(24 + (types - 1) * 2 * 24);
        return o.toByteArray();
    }

    private static byte[] faults() {
        Out o = new Out();
        // The first list stays empty: two 24-byte records.
        o.zeros(2 * 24);
        // one card fault record in the second list
        o.u8(0x40).time(Instant.parse("2023-03-03T08:00:00Z")).time(Instant.parse("2023-03-03T08:01:00Z"))
                .vrn(GERMANY, VRN_B);
        // An empty second record closes the second list, for 96 bytes in total.
        o.zeros(24);
        return o.toByteArray();
    }

    /** Ring buffer: day 1 at offset 40, day 2 from 60 across the end to 13, day 3 at 14. */
    static byte[] activity() {
        int oldest = 40;
        byte[] ring = new byte[ACTIVITY_STRUCTURE_LENGTH];
        int pos = oldest;
        // The first record's previous-length field is 0; each later one carries the length of the
        // record before it.
        int previous = 0;
        int newest = 0;
        for (int d = 0; d < DAYS.length; d++) {
            Out rec = new Out();
            int length = 12 + 2 * DAYS[d].length;
            // 12-byte header: previous length, own length, date of day d, a zero byte, the byte d
            // + 1 and the value 100 * (d + 1).
            rec.u16(previous).u16(length).time(DAY1.plusSeconds(86400L * d)).u8(0).u8(d + 1).u16(100 * (d + 1));
            for (int[] change : DAYS[d]) {
                // Activity in the bits from 11 up and minute of day in the low 11 bits, which hold
                // up to 2047 and so cover 1439. For example, {3, 360} becomes 6144 + 360 = 6504.
                rec.u16((change[0] << 11) | change[1]);
            }
            newest = pos;
            for (byte b : rec.toByteArray()) {
                ring[pos] = b;
                // The modulo wraps writes to the start of the buffer. Records with more than 64
                // bytes in total would overwrite older ones silently.
                pos = (pos + 1) % ring.length;
            }
            previous = length;
        }
        // 68 bytes: the oldest and newest offsets as two bytes each, then the ring.
        return new Out().u16(oldest).u16(newest).bytes(ring).toByteArray();
    }

    private static byte[] vehicles(boolean generation2) {
        // Records are 31 bytes in generation 1 and 48 with the 17-character VIN of generation 2.
        // The zeros below add one empty record of that size, making three.
        Out o = new Out().u16(1);
        vehicle(o, 100000, 100350, "2023-03-01T06:00:00Z", "2023-03-01T16:00:00Z", VRN_A, 1, generation2 ? VIN_A : null);
        // An empty VIN is padded to 17 spaces by ia5, whereas null leaves the field out.
        vehicle(o, 20500, 20800, "2023-03-02T07:00:00Z", "2023-03-03T15:00:00Z", VRN_B, 2, generation2 ? "" : null);
        o.zeros(generation2 ? 48 : 31);
        return o.toByteArray();
    }

    private static void vehicle(Out o, int begin, int end, String first, String last, String vrn, int counter, String vin) {
        o.u24(begin).u24(end).time(Instant.parse(first)).time(Instant.parse(last)).vrn(GERMANY, vrn).u16(counter);
        if (vin != null) {
            o.ia5(vin, 17);
        }
    }

    private static void places(Out o, boolean generation2) {
        place(o, "2023-03-01T05:55:00Z", 0, 100000, generation2);
        place(o, "2023-03-03T16:05:00Z", 1, 20800, generation2);
        // Empty third record: 10 bytes in generation 1, and 21 when the generation 2 extension of
        // 11 bytes is added.
        o.zeros(generation2 ? 21 : 10);
    }

    private static void place(Out o, String time, int entryType, int odometer, boolean generation2) {
        o.time(Instant.parse(time)).u8(entryType).u8(GERMANY).u8(0).u24(odometer);
        if (generation2) {
            o.time(Instant.parse(time)).u8(3).u24(48137).u24(11575);
        }
    }

    private static byte[] currentUsage() {
        // 19 bytes: a time and a 15-byte registration.
        return new Out().time(Instant.parse("2023-03-03T06:00:00Z")).vrn(GERMANY, VRN_B).toByteArray();
    }

    private static byte[] control() {
        // 46 bytes: control type byte, time, card type, nation, card number with two indexes,
        // registration and two period times.
        return new Out().u8(0x80).time(Instant.parse("2023-03-02T12:00:00Z")).u8(3).u8(GERMANY)
                .ia5("DC000000000042", 14).ia5("0", 1).ia5("0", 1).vrn(GERMANY, VRN_A)
                .time(Instant.parse("2023-02-01T00:00:00Z")).time(Instant.parse("2023-03-02T00:00:00Z")).toByteArray();
    }

    public static void main(String[] args) throws IOException {
        // Writes to the first argument's directory, or the working directory when none is given,
        // creating it first.
        Path dir = Paths.get(args.length > 0 ? args[0] : ".");
        Files.createDirectories(dir);
        Files.write(dir.resolve("driver-card-gen1.ddd"), generation1Card());
        Files.write(dir.resolve("driver-card-gen2.ddd"), generation2Card());
    }

    /** Big-endian byte writer for the data dictionary types. */
    static final class Out extends ByteArrayOutputStream {
        Out u8(int v) {
            // Only the low 8 bits are kept; higher bits of v are dropped without an error.
            write(v & 0xFF);
            return this;
        }

        Out u16(int v) {
            // High byte first; for example, 0x0502 is written as 05 02.
            return u8(v >> 8).u8(v);
        }

        Out u24(int v) {
            // For example, 100000 = 0x0186A0 is written as 01 86 A0.
            return u8(v >> 16).u16(v);
        }

        Out u32(long v) {
            return u16((int) (v >> 16)).u16((int) v);
        }

        /** TimeReal: seconds since 1970-01-01 00:00 UTC. */
        Out time(Instant t) {
            // Only the low 32 bits of the epoch seconds are written, so instants outside the
            // unsigned 32-bit range wrap.
            return u32(t.getEpochSecond());
        }

        Out bytes(byte[] b) {
            write(b, 0, b.length);
            return this;
        }

        Out zeros(int n) {
            return bytes(new byte[n]);
        }

        /** IA5String padded with spaces. */
        Out ia5(String s, int length) {
            byte[] b = new byte[length];
            Arrays.fill(b, (byte) ' ');
            // Characters that ISO-8859-1 cannot encode become '?'; longer text is cut to length.
            byte[] text = s.getBytes(StandardCharsets.ISO_8859_1);
            System.arraycopy(text, 0, b, 0, Math.min(text.length, length));
            return bytes(b);
        }

        /** Name: code page and 35 bytes. */
        Out name(int codePage, String s) {
            // 36 bytes in all.
            return u8(codePage).ia5(s, 35);
        }

        /** VehicleRegistrationIdentification: nation and code page plus 13 bytes. */
        Out vrn(int nation, String number) {
            // 15 bytes in all; the code-page byte is always 1.
            return u8(nation).u8(1).ia5(number, 13);
        }

        void block(int fid, int type, byte[] data) {
            // The length is the data size in two bytes, so data over 65535 bytes would be
            // misframed.
            u16(fid).u8(type).u16(data.length).bytes(data);
        }

        void signed(int fid, int type, byte[] data, int signatureLength) {
            block(fid, type, data);
            // The signature block has the same file id, the next block type and zero-filled
            // content.
            block(fid, type + 1, new byte[signatureLength]);
        }
    }
}
