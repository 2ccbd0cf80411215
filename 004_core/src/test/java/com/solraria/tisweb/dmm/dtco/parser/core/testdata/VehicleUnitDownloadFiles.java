/*
 * Builds vehicle-unit and VDO download files as byte arrays. Each block is the TREP marker, its
 * number and content, with no length field. Record builders produce fixed-size records, and fixed
 * throws when a builder's output does not match the declared size, so layout mistakes fail while
 * the file is built. The generation code 1, 2 or 22 selects the record sizes, optional fields,
 * TREP numbers and signature scheme, and the gen 22 code selects the version 2 layout. A
 * generation 1 block's content is followed directly by a 128-byte signature. Generation 2 content
 * is a sequence of record arrays closed by a signature array.
 */
package com.solraria.tisweb.dmm.dtco.parser.core.testdata;

import com.solraria.tisweb.dmm.dtco.parser.core.testdata.DriverCardDownloadFiles.Out;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;

/**
 * Writes vehicle-unit and VDO download files for the tests, after the VU download layout of the
 * tachograph data dictionary: each TREP as 0x76, TREP number and data, without length. Generation 1
 * (Annex 1B, TREP 01-05) ends each block with a 128-byte signature; generation 2 (Annex 1C,
 * TREP 21-25) and its version 2 (TREP 00, 31-35) are made of record arrays (record type, record
 * size, number of records) closed by a signature record array. Certificates and signatures are
 * filler bytes (signature verification is not part of these tests).
 * <p>
 * Each download holds two activity days, one event and one calibration record. The VDO downloads
 * carry two VDO blocks (7611 speed profiles, 7618 data at vehicle stop) right after the overview.
 * {@code main(dir)} writes the files.
 */
public final class VehicleUnitDownloadFiles {

    public static final String VRN = "B-VU 4711";
    public static final String VIN = "WDB9634031L123456";
    public static final int GERMANY = DriverCardDownloadFiles.GERMANY;
    public static final String DRIVER_CARD = DriverCardDownloadFiles.CARD_NUMBER;
    public static final Instant DOWNLOAD = Instant.parse("2023-03-04T10:00:00Z");
    public static final Instant DAY1 = Instant.parse("2023-03-02T00:00:00Z");
    public static final Instant CALIBRATION = Instant.parse("2022-06-01T08:00:00Z");
    public static final String TYRE_SIZE = "315/70 R 22.5";
    /** Tyre circumference in 1/8 mm as recorded; the parser gives mm. */
    public static final int TYRE_CIRCUMFERENCE_MM = 3200;
    /** Activity changes per day as (activity, minute of day); 0 rest, 2 work, 3 driving. */
    public static final int[][][] DAYS = {
            {{0, 0}, {3, 360}, {2, 600}},
            {{0, 0}, {3, 420}, {0, 800}},
    };
    /**
     * Second day at minute 800, the last change in DAYS.
     */
    public static final Instant LAST_ACTIVITY = DAY1.plusSeconds(86400L + 800 * 60);

    private static final String COMPANY_CARD = "DC000000000042";
    private static final String WORKSHOP_CARD = "DW000000000007";
    /**
     * Fill byte of every signature; the signature test compares stored signatures against it.
     */
    private static final int SIGNATURE = 0x5A;

    private VehicleUnitDownloadFiles() {
    }

    public static byte[] generation1() {
        Out out = new Out();
        trep(out, 0x01, overview1());
        // One TREP 02 block per day, each signed on its own.
        for (int d = 0; d < DAYS.length; d++) {
            trep(out, 0x02, activities1(d));
        }
        trep(out, 0x03, events(1));
        trep(out, 0x04, speed1(1));
        trep(out, 0x05, technical(1));
        return out.toByteArray();
    }

    public static byte[] generation2() {
        return generation2(2);
    }

    public static byte[] generation2v2() {
        return generation2(22);
    }

    /** A VDO version 3 download (generation 1 VU). */
    public static byte[] vdo() {
        return vdo(1);
    }

    /**
     * A VDO download of version 3 (gen 1), 4 (gen 2) or 4.1 (gen 22): the VU blocks of the model
     * (overview, activities, detailed speed 7604) plus VDO blocks 7611 and 7618 after the overview.
     */
    public static byte[] vdo(int gen) {
        Out out = new Out();
        // The overview and activity TREP numbers depend on the generation. TREP 0x11, 0x18 and
        // 0x04 are the same for all of them, but signed(gen, …) still chooses the signature form.
        trep(out, gen == 1 ? 0x01 : gen == 2 ? 0x21 : 0x31, gen == 1 ? overview1() : overview2(gen));
        Out profiles = new Out();
        // 15 bytes for the values 10 to 150 in steps of 10; 74 bytes in total with the 16 two-byte
        // values below.
        for (int border = 10; border <= 150; border += 10) {
            profiles.u8(border);
        }
        profiles.u8(1);
        fullCardNumber(profiles, 1, DRIVER_CARD).time(DAY1.plusSeconds(6 * 3600)).time(DAY1.plusSeconds(10 * 3600));
        for (int zone = 1; zone <= 16; zone++) {
            profiles.u16(zone * 60);
        }
        trep(out, 0x11, signed(gen, profiles));
        trep(out, 0x18, signed(gen, new Out().u16(1).bytes(new byte[]{1, 2, 3, 4, 5, 6, 7, 8})));
        for (int d = 0; d < DAYS.length; d++) {
            trep(out, gen == 1 ? 0x02 : gen == 2 ? 0x22 : 0x32, gen == 1 ? activities1(d) : activities2(gen, d));
        }
        trep(out, 0x04, speed1(gen));
        return out.toByteArray();
    }

    private static byte[] generation2(int gen) {
        boolean v2 = gen == 22;
        Out out = new Out();
        if (v2) {
            // The version 2 download starts with an unsigned block of two raw bytes.
            trep(out, 0x00, new byte[]{1, 1});
        }
        trep(out, v2 ? 0x31 : 0x21, overview2(gen));
        for (int d = 0; d < DAYS.length; d++) {
            trep(out, v2 ? 0x32 : 0x22, activities2(gen, d));
        }
        trep(out, v2 ? 0x33 : 0x23, events(gen));
        // The speed block uses TREP 0x24 in both generation 2 layouts.
        trep(out, 0x24, speed2());
        trep(out, v2 ? 0x35 : 0x25, technical(gen));
        return out.toByteArray();
    }

    // ---- generation 1 blocks ----

    private static byte[] overview1() {
        // Starts with two zero-filled 194-byte certificates, then VIN, registration, times and
        // card data.
        Out o = new Out().zeros(2 * 194).ia5(VIN, 17).vrn(GERMANY, VRN).time(DOWNLOAD).time(DAY1).time(DOWNLOAD).u8(0x01);
        o.time(DOWNLOAD);
        fullCardNumber(o, 4, COMPANY_CARD).name(1, "Spedition Muster");
        o.u8(1).time(Instant.parse("2022-06-02T07:00:00Z")).zeros(4).name(1, "Spedition Muster").name(1, "Hafenstr. 1, Hamburg");
        fullCardNumber(o, 4, COMPANY_CARD);
        o.u8(0);
        return signed1(o);
    }

    private static byte[] activities1(int day) {
        // Odometer value 120000 + 500 * day, followed by a count of 1 card insertion record.
        Out o = new Out().time(day(day)).u24(120000 + 500 * day).u16(1);
        cardInsertion(o, 1, day);
        changes(o.u16(DAYS[day].length), day);
        // A zero byte and a zero two-byte value close the block before the signature.
        o.u8(0).u16(0);
        return signed1(o);
    }

    private static byte[] speed1(int gen) {
        // One record: a count of 1, a start time and 60 speed bytes running from 50 to 109.
        Out o = new Out().u16(1).time(DAY1.plusSeconds(7 * 3600));
        for (int s = 0; s < 60; s++) {
            o.u8(50 + s);
        }
        return signed(gen, o);
    }

    // ---- generation 2 blocks ----

    private static byte[] overview2(int gen) {
        Out o = new Out();
        // Two empty 205-byte certificate records.
        records(o, 205, new byte[205]);
        records(o, 205, new byte[205]);
        array(o, 17, new Out().ia5(VIN, 17));
        // Version 2 writes nation, code page and 13 bytes (15); plain generation 2 writes code
        // page and 13 bytes (14).
        if (gen == 22) {
            array(o, 15, new Out().vrn(GERMANY, VRN));
        } else {
            array(o, 14, new Out().u8(1).ia5(VRN, 13));
        }
        array(o, 4, new Out().time(DOWNLOAD));
        array(o, 8, new Out().time(DAY1).time(DOWNLOAD));
        array(o, 1, new Out().u8(0x01));
        Out download = new Out().time(DOWNLOAD);
        // 59 bytes: time 4, card number 18, one byte and a 36-byte name.
        fullCardNumber(download, 4, COMPANY_CARD).u8(2).name(1, "Spedition Muster");
        array(o, 59, download);
        // Record arrays with no records, so each is only a 5-byte header.
        array(o, 99);
        array(o, 32);
        return signed2(o);
    }

    private static byte[] activities2(int gen, int day) {
        boolean v2 = gen == 22;
        Out o = new Out();
        array(o, 4, new Out().time(day(day)));
        array(o, 3, new Out().u24(120000 + 500 * day));
        // The generation 2 insertion record is 131 bytes, 2 more than the generation 1 record.
        array(o, 131, cardInsertion(new Out(), gen, day));
        Out[] changes = new Out[DAYS[day].length];
        for (int c = 0; c < changes.length; c++) {
            changes[c] = new Out().u16((DAYS[day][c][0] << 11) | DAYS[day][c][1]);
        }
        array(o, 2, changes);
        // Empty arrays whose record sizes grow by one in version 2; version 2 also adds two more
        // empty arrays.
        array(o, v2 ? 41 : 40);
        array(o, v2 ? 57 : 56);
        array(o, 5);
        if (v2) {
            array(o, 55);
            array(o, 58);
        }
        return signed2(o);
    }

    private static byte[] speed2() {
        // 64 bytes: a time and 60 speed bytes.
        Out block = new Out().time(DAY1.plusSeconds(7 * 3600));
        for (int s = 0; s < 60; s++) {
            block.u8(50 + s);
        }
        Out o = new Out();
        array(o, 64, block);
        return signed2(o);
    }

    // ---- blocks of all generations ----

    private static byte[] events(int gen) {
        // A 10-byte header shared by every generation: two bytes, then begin and end 300 seconds
        // apart on the second day.
        Out event = new Out().u8(2).u8(0).time(day(1).plusSeconds(7 * 3600)).time(day(1).plusSeconds(7 * 3600 + 300));
        if (gen == 1) {
            // 83 bytes; the block around it holds two leading bytes, this event, 9 zero bytes and
            // two trailing zero bytes.
            fullCardNumber(event, 1, DRIVER_CARD).zeros(3 * 18).u8(1);
            Out o = new Out().u8(0).u8(1).bytes(event.toByteArray()).zeros(9).u8(0).u8(0);
            return signed1(o);
        }
        // Adds 18 + 1 + 57 + 1 + 4 = 81 bytes to the 10-byte header, giving the 91-byte record
        // declared below.
        fullCardNumber(event, 1, DRIVER_CARD).u8(2).zeros(3 * 19).u8(1).zeros(4);
        Out o = new Out();
        array(o, 90);
        array(o, 91, event);
        array(o, 9, new Out().zeros(9));
        array(o, 32);
        array(o, 99);
        return signed2(o);
    }

    private static byte[] technical(int gen) {
        Out identification = new Out().name(1, "Tacho Werke GmbH").name(1, "Industriestr. 5, Villingen")
                .ia5("1381.1020000001", 16);
        // Generation 1 gives 116 bytes. The 16-character field adds 8 bytes to make 124 and the
        // two bytes below make 126, while version 2's 12 characters make 138.
        serial(identification, 123456).ia5("0402", 4).time(Instant.parse("2020-01-01T00:00:00Z"))
                .time(Instant.parse("2019-11-01T00:00:00Z")).ia5("e1-84", gen == 1 ? 8 : 16);
        if (gen != 1) {
            identification.u8(2).u8(0);
        }
        if (gen == 22) {
            identification.ia5("M2023-01", 12);
        }
        // 20 bytes with the 8-character field, 28 with the 16-character one.
        Out sensor = serial(new Out(), 777).ia5("e1-123", gen == 1 ? 8 : 16).time(CALIBRATION);
        Out calibration = new Out().u8(4).name(1, "Werkstatt Schmidt").name(1, "Ringstr. 9, Kassel");
        // Generation 1 gives 167 bytes. Generation 2 adds three 8-byte serials and five 11-byte
        // seal records to make 246, and version 2 adds 6 bytes to make 252.
        fullCardNumber(calibration, 2, WORKSHOP_CARD).time(Instant.parse("2025-12-31T00:00:00Z")).ia5(VIN, 17)
                .vrn(GERMANY, VRN).u16(8000).u16(8000).u16(TYRE_CIRCUMFERENCE_MM * 8).ia5(TYRE_SIZE, 15).u8(90)
                .u24(118000).u24(118000).time(CALIBRATION).time(CALIBRATION.plusSeconds(300))
                .time(Instant.parse("2024-06-01T00:00:00Z"));
        if (gen != 1) {
            serial(serial(serial(calibration, 777), 0), 0);
            for (int seal = 0; seal < 5; seal++) {
                calibration.u8(7).u8(1).ia5("A", 1).u8(1).ia5("S00" + seal, 7);
            }
        }
        if (gen == 22) {
            calibration.u8(0).u8(GERMANY).time(CALIBRATION);
        }
        if (gen == 1) {
            // Generation 1 blocks are fixed-size records placed one after another, with a one-byte
            // count of 1 before the calibration record.
            Out o = new Out().bytes(fixed(identification, 116)).bytes(fixed(sensor, 20)).u8(1).bytes(fixed(calibration, 167));
            return signed1(o);
        }
        boolean v2 = gen == 22;
        Out o = new Out();
        array(o, v2 ? 138 : 126, identification);
        array(o, 28, sensor);
        array(o, 28);
        array(o, v2 ? 252 : 246, calibration);
        array(o, 45);
        array(o, 20);
        array(o, 87);
        return signed2(o);
    }

    // ---- records ----

    private static Out cardInsertion(Out o, int gen, int day) {
        // Returns the writer so activities2 can pass it straight to array. Generation 1 gives 129
        // bytes.
        o.name(1, DriverCardDownloadFiles.SURNAME).name(1, DriverCardDownloadFiles.FIRST_NAMES);
        fullCardNumber(o, 1, DRIVER_CARD);
        if (gen != 1) {
            o.u8(2);
        }
        o.bytes(new byte[]{0x20, 0x24, 0x05, 0x31}).time(day(day).plusSeconds(5 * 3600)).u24(120000 + 500 * day).u8(0)
                .time(day(day).plusSeconds(15 * 3600)).u24(120300 + 500 * day).vrn(GERMANY, "M-XY 99")
                .time(day(day).minusSeconds(3600));
        if (gen != 1) {
            o.u8(1);
        }
        return o.u8(0);
    }

    private static Out changes(Out o, int day) {
        for (int[] change : DAYS[day]) {
            // Same encoding as in the driver card: activity shifted left by 11, OR minute of day.
            o.u16((change[0] << 11) | change[1]);
        }
        return o;
    }

    private static Out fullCardNumber(Out o, int cardType, String number) {
        // 18 bytes: card type, nation, 14-character number and the indexes "0" and "1".
        return o.u8(cardType).u8(GERMANY).ia5(number, 14).ia5("0", 1).ia5("1", 1);
    }

    private static Out serial(Out o, int serialNumber) {
        // 8 bytes: the 32-bit serial followed by four fixed bytes.
        return o.u32(serialNumber).u8(0x06).u8(0x19).u8(6).u8(0x21);
    }

    private static Instant day(int day) {
        // Day 0 is DAY1; day 1 is the second activity day.
        return DAY1.plusSeconds(86400L * day);
    }

    // ---- framing ----

    private static void trep(Out out, int trep, byte[] data) {
        // There is no length, so a reader can only find the next block by knowing this block's
        // size from its content.
        out.u8(0x76).u8(trep).bytes(data);
    }

    private static byte[] signed(int gen, Out o) {
        // Only gen 1 uses a bare signature; every other code, including 22, uses a signature
        // record array.
        return gen == 1 ? signed1(o) : signed2(o);
    }

    /**
     * Appends the 128 signature bytes to o itself and returns all of its bytes.
     */
    private static byte[] signed1(Out o) {
        byte[] signature = new byte[128];
        java.util.Arrays.fill(signature, (byte) SIGNATURE);
        return o.bytes(signature).toByteArray();
    }

    private static byte[] signed2(Out o) {
        byte[] signature = new byte[64];
        java.util.Arrays.fill(signature, (byte) SIGNATURE);
        // Header 00 00 40 00 01 (type 0, size 64, one record) followed by the signature; the
        // signature test expects this exact header.
        records(o, 64, signature);
        return o.toByteArray();
    }

    /** Record array: record type, record size, number of records, then the records. */
    private static void array(Out o, int size, Out... records) {
        byte[][] bytes = new byte[records.length][];
        for (int i = 0; i < records.length; i++) {
            bytes[i] = records[i].toByteArray();
        }
        records(o, size, bytes);
    }

    private static void records(Out o, int size, byte[]... records) {
        // The record-type byte is 0 for every array; only size and count vary.
        o.u8(0).u16(size).u16(records.length);
        for (byte[] record : records) {
            o.bytes(fixed(record, size));
        }
    }

    private static byte[] fixed(Out record, int size) {
        return fixed(record.toByteArray(), size);
    }

    private static byte[] fixed(byte[] record, int size) {
        // Catches a builder whose output differs from the declared record size while the file is
        // being built, instead of producing a misaligned file.
        if (record.length != size) {
            throw new IllegalStateException("record of " + record.length + " bytes, expected " + size);
        }
        return record;
    }

    public static void main(String[] args) throws IOException {
        // Writes six files (three VU, three VDO) to the first argument's directory, or the working
        // directory, creating it first.
        Path dir = Paths.get(args.length > 0 ? args[0] : ".");
        Files.createDirectories(dir);
        Files.write(dir.resolve("vu-gen1.ddd"), generation1());
        Files.write(dir.resolve("vu-gen2.ddd"), generation2());
        Files.write(dir.resolve("vu-gen2v2.ddd"), generation2v2());
        Files.write(dir.resolve("vdo-v3.ddd"), vdo(1));
        Files.write(dir.resolve("vdo-v4.ddd"), vdo(2));
        Files.write(dir.resolve("vdo-v4v1.ddd"), vdo(22));
    }
}
