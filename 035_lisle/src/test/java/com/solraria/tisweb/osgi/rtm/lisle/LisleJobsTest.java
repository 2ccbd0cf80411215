/*
 * Runs the pinging, search, diode and APDU paths of the LISLE bundle against a ScriptedLisleBox
 * that setUp connects. The expected lists write each frame the box received as address,
 * instruction byte and data in hex. The mocked scheduler never fires a job, so each test takes the
 * pinging jobs out of the recorded schedule calls with pingingJobs and calls execute itself. setUp
 * clears received so that frames sent while connecting are not counted.
 */
package com.solraria.tisweb.osgi.rtm.lisle;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import com.solraria.tisweb.osgi.rtm.lisle.exception.apdu.ApduResponseErrorException;
import com.solraria.tisweb.osgi.rtm.lisle.model.CardPosition;
import com.solraria.tisweb.osgi.rtm.lisle.scheduler.LisleDevicePingingJob;
import com.solraria.tisweb.osgi.rtm.lisle.scheduler.LisleDeviceStatusUpdateJob;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.karaf.scheduler.Job;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;

/**
 * The LISLE jobs through the bundle's own classes wired as in its Blueprint, against a scripted box.
 */
class LisleJobsTest {

    private static final String PORT = "ttyUSB0";
    private static final byte[] ESN = {0x00, 0x00, 0x00, 0x01, 0x23, 0x45, 0x67, (byte) 0x89};
    /**
     * The hex form of ESN, two digits per byte, which is how the registry and the events name a
     * card.
     */
    private static final String ESN_HEX = "0000000123456789";

    private LisleWiring wiring;
    private ScriptedLisleBox box;

    @BeforeEach
    void setUp() throws Exception {
        wiring = new LisleWiring();
        box = new ScriptedLisleBox(PORT, 4);
        wiring.connect(box);
        box.received.clear();
    }

    @Test
    void pollingReportsAnInsertedCardWithItsLedsAndThenItsRemoval() {
        Job polling = pingingJobs().get(0);

        box.insertCard(2, ESN);
        polling.execute(null);

        // One poll with a card newly in slot 2: the status request to address 0, then frames to
        // slot 2 starting with 0x86 and ending with 0x85, which the diode test maps to
        // diodeFlashingGreen and diodeGreen.
        assertEquals(List.of("0:C0:", "2:86:", "2:20:", "2:40:00A4020C020002", "2:40:00B0000009", "2:85:"),
                box.received);
        assertEquals(List.of(ESN_HEX), wiring.cardRegistry.getAllConnectedCards());

        box.received.clear();
        polling.execute(null);
        // With nothing changed, a poll sends only the status request.
        assertEquals(List.of("0:C0:"), box.received);

        box.removeCard(2);
        box.received.clear();
        polling.execute(null);

        // After removal, slot 2 gets 0x84, the diodeOff byte, and the card leaves the registry.
        assertEquals(List.of("0:C0:", "2:84:"), box.received);
        assertEquals(List.of(), wiring.cardRegistry.getAllConnectedCards());
    }

    @Test
    void eachDiodeEventSetsTheLedOfTheSlotAndItsAcknowledgementIsConsumed() {
        Map<String, Integer> ledPerTopic = new LinkedHashMap<>();
        ledPerTopic.put("diodeOff", 0x84);
        ledPerTopic.put("diodeGreen", 0x85);
        ledPerTopic.put("diodeFlashingGreen", 0x86);
        ledPerTopic.put("diodeRapidGreen", 0x87);
        ledPerTopic.put("diodeRed", 0x89);
        ledPerTopic.put("diodeFlashingRed", 0x8A);

        // Each event names slot 3 by position; afterwards the slot's LED must hold that topic's
        // byte, and no bytes may be left pending at the box, so the acknowledgement was read.
        ledPerTopic.forEach((topic, led) -> {
            wiring.eventAdmin.post(topic, "cardPosition", new CardPosition(PORT, 3));
            assertEquals(led, box.ledPerSlot.get(3), topic);
            assertEquals(0, box.pendingBytes(), topic);
        });

        // 030 signals an expired card by its extended serial number.
        box.insertCard(2, ESN);
        // A poll registers the card first; as the unknown serial below shows, a serial number that
        // is not in the registry sends nothing at all.
        pingingJobs().get(0).execute(null);
        wiring.eventAdmin.post("diodeFlashingRed", "extendedSerialNumber", ESN_HEX);
        assertEquals(0x8A, box.ledPerSlot.get(2));

        box.received.clear();
        wiring.eventAdmin.post("diodeRed", "extendedSerialNumber", "FFFFFFFFFFFFFFFF");
        assertEquals(List.of(), box.received);
    }

    @Test
    void apduRelayReadsTheAtrAndFetchesTheRestOfAResponse() throws Exception {
        box.insertCard(2, ESN);
        pingingJobs().get(0).execute(null);
        // answer scripts the box's reply to an APDU with that hex; the first command's two-byte
        // reply must be followed by the second command, whose full reply is the result.
        box.answer("0084000008", new byte[]{0x61, 0x08});
        box.answer("00C0000008", new byte[]{1, 2, 3, 4, 5, 6, 7, 8, (byte) 0x90, 0x00});

        assertArrayEquals(ScriptedLisleBox.ATR, wiring.cardDataService.readATR(ESN_HEX));
        byte[] response = wiring.cardDataService.sendCommandToDevice(ESN_HEX, new byte[]{0x00, (byte) 0x84, 0x00, 0x00, 0x08});

        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, (byte) 0x90, 0x00}, response);
        assertTrue(wiring.cardDataService.isCardPresentInDevice(ESN_HEX));
    }

    @Test
    void anErrorStatusWordFromTheCardIsThrown() {
        box.insertCard(2, ESN);
        pingingJobs().get(0).execute(null);
        // The card's scripted reply is two bytes with no data before them.
        box.answer("00B0010000", new byte[]{0x69, (byte) 0x82});

        assertThrows(ApduResponseErrorException.class,
                () -> wiring.cardDataService.sendCommandToDevice(ESN_HEX, new byte[]{0x00, (byte) 0xB0, 0x01, 0x00, 0x00}));
    }

    @Test
    void aFailedWriteResetsThePortAndTheCardsAreDetectedAgain() {
        box.insertCard(2, ESN);
        pingingJobs().get(0).execute(null);
        box.received.clear();

        // The next write fails once: the port must be closed and opened again (this is the second
        // open, after the one in setUp), the registry emptied, and the pinging job unscheduled and
        // scheduled anew under the same name; only the diodeGreen frame to slot 2 reaches the box.
        box.failingWrites = 1;
        pingingJobs().get(0).execute(null);

        assertEquals(1, box.closed);
        assertEquals(2, box.opened);
        assertEquals(List.of("2:85:"), box.received);
        assertEquals(List.of(), wiring.cardRegistry.getAllConnectedCards());
        verify(wiring.scheduler).unschedule(wiring.pingingJobName(PORT));
        verify(wiring.options, atLeastOnce()).name(wiring.pingingJobName(PORT));

        // The second captured pinging job is the one scheduled after the reset, and running it
        // finds the card again.
        pingingJobs().get(1).execute(null);
        assertEquals(List.of(ESN_HEX), wiring.cardRegistry.getAllConnectedCards());
    }

    @Test
    void theSearchJobIsScheduledAndStopTurnsLedsOffAndClosesThePorts() throws Exception {
        // removeReader(4) is called before init; destroy must then send a status request and
        // diodeOff (0x84) to slots 1 to 3 only.
        box.removeReader(4);

        wiring.deviceScheduler.init();
        wiring.deviceScheduler.destroy();

        verify(wiring.scheduler).schedule(any(LisleDeviceStatusUpdateJob.class), eq(wiring.options));
        // The search job's name joins the symbolic name, the version and the class name with
        // colons, using the values from the bundle mocked in LisleWiring.
        String searchJob = "osgi.rtm.lisle:2.0.0.SNAPSHOT:" + LisleDeviceStatusUpdateJob.class.getName();
        verify(wiring.options).name(searchJob);
        assertEquals(List.of("0:C0:", "1:84:", "2:84:", "3:84:"), box.received);
        assertEquals(1, box.closed);
        verify(wiring.scheduler).unschedule(wiring.pingingJobName(PORT));
        verify(wiring.scheduler).unschedule(searchJob);
    }

    private List<Job> pingingJobs() {
        // Captures every job scheduled with the shared options and keeps only the pinging jobs, in
        // scheduling order: index 0 is the job from setUp's connect and index 1 the job from a
        // reset.
        ArgumentCaptor<Job> jobs = ArgumentCaptor.forClass(Job.class);
        try {
            // Scheduler.schedule declares a checked exception, so calling it on the verified mock
            // needs a catch; the exception is rethrown unchecked so the tests need no throws
            // clause.
            verify(wiring.scheduler, atLeastOnce()).schedule(jobs.capture(), eq(wiring.options));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return jobs.getAllValues().stream().filter(LisleDevicePingingJob.class::isInstance).toList();
    }
}
