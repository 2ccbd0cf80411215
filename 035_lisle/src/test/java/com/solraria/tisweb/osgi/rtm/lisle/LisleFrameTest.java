/*
 * Each test gets a new wiring and a box already connected through it in setUp. The first test
 * builds frames through the message service and compares them byte for byte with frames made
 * separately by ScriptedLisleBox.frame. It then parses those frames back. The other tests queue
 * raw replies on the box with replyOnceWith and check what port.send makes of them, either
 * returned data or an exception.
 */
package com.solraria.tisweb.osgi.rtm.lisle;

import static com.solraria.tisweb.osgi.rtm.lisle.ScriptedLisleBox.frame;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.solraria.tisweb.osgi.rtm.lisle.exception.response.ErrorStateException;
import com.solraria.tisweb.osgi.rtm.lisle.exception.response.WrongChecksumException;
import com.solraria.tisweb.osgi.rtm.lisle.instruction.Instruction;
import com.solraria.tisweb.osgi.rtm.lisle.model.Message;
import com.solraria.tisweb.osgi.rtm.lisle.serialport.BlockingLisleSerialPort;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * LISLE frames (SYNC ADDR LEN INSTR DATA CHK) as LisleDeviceMessageService builds and parses them,
 * and the reply rules BlockingLisleSerialPort applies to what the box sends back.
 */
class LisleFrameTest {

    private LisleWiring wiring;
    private ScriptedLisleBox box;
    private BlockingLisleSerialPort port;

    @BeforeEach
    void setUp() throws Exception {
        wiring = new LisleWiring();
        box = new ScriptedLisleBox("ttyUSB0", 4);
        port = wiring.connect(box);
    }

    @Test
    void framesCarryTheLengthAndAChecksumThatZeroesTheSum() throws Exception {
        byte[] apdu = {0x00, (byte) 0xB0, 0x00, 0x00, 0x09};

        byte[] withData = wiring.messageService.toByteArray(
                wiring.messageService.createMessage(3, Instruction.SEND_ATTACHED_DATA_TO_DEVICE, apdu));
        byte[] withoutData = wiring.messageService.toByteArray(
                wiring.messageService.createMessage(0, Instruction.GET_STATUS_OF_ALL_CARDS));

        assertArrayEquals(frame(3, 0x40, apdu), withData);
        assertArrayEquals(frame(0, 0xC0), withoutData);
        // Both frames are parsed from one buffer in stream order, so index 1 is the frame
        // addressed to 3 that carries the APDU.
        List<Message> parsed = wiring.messageService.parseMessages(concat(withoutData, withData));
        assertEquals(2, parsed.size());
        assertEquals(3, parsed.get(1).getAddress());
        assertArrayEquals(apdu, parsed.get(1).getData());
        // The box's bad-frame counter is still zero after the connect done in setUp.
        assertEquals(0, box.badFrames);
    }

    @Test
    void anErrorStatusInTheReplyIsAReadError() {
        Message statusRequest = wiring.messageService.createMessage(0, Instruction.GET_STATUS_OF_ALL_CARDS);

        // A queued reply answers only the next send, so the same request is reused: a reply with
        // instruction 0xDC must raise WrongChecksumException and one with 0xC7 must raise
        // ErrorStateException.
        box.replyOnceWith(frame(0, 0xDC));
        assertThrows(WrongChecksumException.class, () -> port.send(statusRequest));

        box.replyOnceWith(frame(0, 0xC7));
        assertThrows(ErrorStateException.class, () -> port.send(statusRequest));
    }

    @Test
    void theLongestReplyFromTheAskedAddressIsTakenAndAcknowledgementsSkipped() throws Exception {
        // Four frames in one reply: a data-less 0x86 frame from address 2, a six-byte frame from
        // address 1, and two frames from address 2 with two and three bytes of data.
        box.replyOnceWith(concat(
                frame(2, 0x86),
                frame(1, 0x45, new byte[]{1, 2, 3, 4, 5, 6}),
                frame(2, 0x45, new byte[]{9, 9}),
                frame(2, 0x45, new byte[]{7, 7, 7})));

        byte[] answer = port.send(wiring.messageService.createMessage(2, Instruction.RESET_CARD));

        // Address 1's frame is the longest but is not from the asked address; among address 2's
        // frames the three-byte one beats the two-byte and the empty one, so 7 7 7 is returned.
        assertArrayEquals(new byte[]{7, 7, 7}, answer);
    }

    private static byte[] concat(byte[]... frames) {
        // Joins the frames back to back into one byte array, the form in which these tests hand
        // several frames to the parser or to the box.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] f : frames) {
            out.writeBytes(f);
        }
        return out.toByteArray();
    }
}
