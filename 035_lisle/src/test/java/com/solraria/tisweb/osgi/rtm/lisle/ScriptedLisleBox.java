/*
 * Stands in for the box's serial port. Each writeBytes call takes one host frame, logs it in
 * received, picks a reply and appends the reply's bytes to the pending queue. bytesAvailable and
 * the input stream then drain that queue byte by byte. The reply comes from the first of three
 * sources that applies: a raw reply queued by replyOnceWith, an error frame when the sync byte,
 * length or checksum is wrong, or answer(), which switches on the top three bits of the
 * instruction. Tests set up slots and card answers before the host talks, then read received,
 * ledPerSlot and the counters afterwards.
 */
package com.solraria.tisweb.osgi.rtm.lisle;

import com.solraria.tisweb.osgi.rtm.lisle.api.CommPortWrapper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test double of a LISLE box behind a serial port: checks each frame it is sent (sync, length,
 * zero-sum checksum) and queues the box's reply frame, which the host then reads. Slots hold company
 * cards answering SELECT / READ BINARY of EF_ICC and scripted APDUs.
 */
class ScriptedLisleBox implements CommPortWrapper {

    /**
     * Sent as the data of a 0x25 reply when the addressed slot holds a card.
     */
    static final byte[] ATR = {0x3B, (byte) 0x9F, (byte) 0x96, (byte) 0x80, 0x1F};

    private final String name;
    /**
     * Holds one state byte per slot at index slot-1. Every slot starts at 0x01; insertCard sets
     * 0x02 and removeReader sets 0x00. The 0xC0 instruction group returns the whole array as its
     * data.
     */
    private final byte[] slotStates;
    /**
     * Keyed by 1-based slot. answer() treats a slot as holding a card only when it has an entry
     * here, whatever its slotStates byte says.
     */
    private final Map<Integer, byte[]> esnPerSlot = new HashMap<>();
    private final Map<String, byte[]> apduAnswers = new HashMap<>();
    /**
     * Reply bytes not yet read: writeBytes fills this queue and the input stream empties it.
     */
    private final Deque<Byte> pending = new ArrayDeque<>();
    /**
     * One entry is taken per write, in insertion order, before any frame check.
     */
    private final Deque<byte[]> scriptedReplies = new ArrayDeque<>();

    final List<String> received = new ArrayList<>();
    final Map<Integer, Integer> ledPerSlot = new HashMap<>();
    int opened;
    int closed;
    int badFrames;
    /**
     * While this is positive, each writeBytes call decrements it and returns -1 without logging
     * anything or queuing a reply.
     */
    int failingWrites;
    private int baudRate;
    private int dataBits;
    private int stopBits;
    private int parity;

    ScriptedLisleBox(String name, int slots) {
        this.name = name;
        this.slotStates = new byte[slots];
        Arrays.fill(slotStates, (byte) 0x01);
    }

    /**
     * Slots are 1-based. Slot 0, or a slot above the count given to the constructor, throws
     * ArrayIndexOutOfBoundsException.
     */
    void insertCard(int slot, byte[] esn) {
        slotStates[slot - 1] = 0x02;
        esnPerSlot.put(slot, esn);
    }

    void removeReader(int slot) {
        slotStates[slot - 1] = 0x00;
    }

    void removeCard(int slot) {
        slotStates[slot - 1] = 0x01;
        esnPerSlot.remove(slot);
    }

    /** The card in any slot answers this APDU (hex, upper case) with the given bytes. */
    void answer(String apduHex, byte[] response) {
        apduAnswers.put(apduHex, response);
    }

    /** The next request is answered with these raw bytes instead of the box's own reply. */
    void replyOnceWith(byte[] raw) {
        scriptedReplies.add(raw);
    }

    int pendingBytes() {
        return pending.size();
    }

    /**
     * Builds the sync byte 0x55, address, data length, instruction and data, then a checksum that
     * makes the byte sum a multiple of 256. Example: frame(1, 0x21) sums 0x55+1+0+0x21 = 119, so
     * the checksum is 256-119 = 137 (0x89) and the total is 256. The outer % 256 turns a sum
     * already divisible by 256 into 0 rather than 256.
     */
    static byte[] frame(int address, int instruction, byte... data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x55);
        out.write(address);
        out.write(data.length);
        out.write(instruction);
        out.writeBytes(data);
        int sum = 0;
        for (byte b : out.toByteArray()) {
            sum += b & 0xFF;
        }
        out.write((256 - sum % 256) % 256);
        return out.toByteArray();
    }

    /**
     * Writes each byte as two upper-case hex digits with no separators; keys of apduAnswers must
     * use this form.
     */
    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    @Override
    public int writeBytes(byte[] msg, long length) {
        if (failingWrites > 0) {
            failingWrites--;
            return -1;
        }
        // The sum includes the trailing checksum byte, so a correct frame sums to a multiple of
        // 256.
        int sum = 0;
        for (int i = 0; i < length; i++) {
            sum += msg[i] & 0xFF;
        }
        int address = msg[1] & 0xFF;
        int instruction = msg[3] & 0xFF;
        // The data length comes from the frame's own length byte and is read before the frame is
        // validated.
        byte[] data = Arrays.copyOfRange(msg, 4, 4 + (msg[2] & 0xFF));
        // Every frame, malformed or not, is logged as decimal address, hex instruction and hex
        // data, e.g. "1:40:00B0000009".
        received.add(String.format("%d:%02X:%s", address, instruction, hex(data)));
        byte[] reply;
        if (!scriptedReplies.isEmpty()) {
            // A scripted reply replaces both the frame check and answer(), so badFrames is not
            // counted for that write.
            reply = scriptedReplies.poll();
        } else if ((msg[0] & 0xFF) != 0x55 || length != 5 + data.length || sum % 256 != 0) {
            badFrames++;
            // The error reply keeps the instruction's group bits and sets the low bits to 0x1C,
            // e.g. 0x40 becomes 0x5C.
            reply = frame(address, (instruction & 0xE0) | 0x1C);
        } else {
            reply = answer(address, instruction, data);
        }
        for (byte b : reply) {
            pending.add(b);
        }
        // Reports the full length as written even when the frame was rejected.
        return (int) length;
    }

    private byte[] answer(int address, int instruction, byte[] data) {
        // Address 0 addresses the box itself, so it never counts as a card.
        boolean card = address > 0 && esnPerSlot.containsKey(address);
        // Dispatch ignores the low five bits of the instruction; only the 0x80 group keeps the
        // whole byte.
        switch (instruction & 0xE0) {
            case 0xC0:
                return frame(0, 0xC6, slotStates);
            case 0xE0:
                return frame(0, 0xE6, "LISLE-4 1.07".getBytes());
            case 0x20:
                // Without a card the slot answers 0x21 with no data.
                return card ? frame(address, 0x25, ATR) : frame(address, 0x21);
            case 0x40:
                return card ? frame(address, 0x45, cardAnswer(address, data)) : frame(address, 0x21);
            case 0x80:
                // Stores the last instruction byte per address so tests can read its low bits.
                ledPerSlot.put(address, instruction);
                return frame(address, 0x86);
            default:
                // Unknown groups get their group bits with 0x18, e.g. 0x60 becomes 0x78.
                return frame(address, (instruction & 0xE0) | 0x18);
        }
    }

    /**
     * The two fixed APDUs are matched before apduAnswers, so answer() cannot override them. Any
     * other unscripted APDU gets 6D 00.
     */
    private byte[] cardAnswer(int slot, byte[] apdu) {
        String key = hex(apdu);
        if (key.equals("00A4020C020002")) {
            return new byte[]{(byte) 0x90, 0x00};
        }
        if (key.equals("00B0000009")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The READ BINARY reply is 0x01, the slot's ESN bytes, then 90 00. The card check in
            // answer() ensures the ESN entry exists.
            out.write(0x01);
            out.writeBytes(esnPerSlot.get(slot));
            out.write(0x90);
            out.write(0x00);
            return out.toByteArray();
        }
        return apduAnswers.getOrDefault(key, new byte[]{0x6D, 0x00});
    }

    @Override
    public int bytesAvailable() {
        return pending.size();
    }

    @Override
    public InputStream getInputStream() {
        // Each call returns a new stream over the same pending queue, so bytes read through one
        // stream are gone for all of them.
        return new InputStream() {
            @Override
            public int available() {
                return pending.size();
            }

            @Override
            public int read() {
                // Returns -1 at once when nothing is pending rather than blocking.
                return pending.isEmpty() ? -1 : pending.poll() & 0xFF;
            }
        };
    }

    @Override
    public boolean openPort(String portName) {
        // Only counts calls: the port name is ignored and opening never fails.
        opened++;
        return true;
    }

    @Override
    public boolean closePort() {
        closed++;
        return true;
    }

    @Override
    public String getSystemPortName() {
        return name;
    }

    @Override
    public void setBaudRate(int baudRate) {
        // Serial settings are only stored, so tests can read back what the host set.
        this.baudRate = baudRate;
    }

    @Override
    public void setNumDataBits(int numDataBits) {
        this.dataBits = numDataBits;
    }

    @Override
    public void setNumStopBits(int numStopBits) {
        this.stopBits = numStopBits;
    }

    @Override
    public void setParity(int parity) {
        this.parity = parity;
    }

    @Override
    public int getBaudRate() {
        return baudRate;
    }

    @Override
    public int getNumDataBits() {
        return dataBits;
    }

    @Override
    public int getNumStopBits() {
        return stopBits;
    }

    @Override
    public int getParity() {
        return parity;
    }
}
