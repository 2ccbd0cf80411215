/*
 * Polls one serial device for the status of all card slots on each scheduled run and turns changes
 * since the previous run into insert and remove events. Each run sends a status request, maps the
 * reply to per-slot answers, keeps only the slots reporting a card in the reader, then compares
 * them with the slots remembered in occupiedSlots. A read or write failure is logged, and the port
 * is then reset by name.
 */
package com.solraria.tisweb.osgi.rtm.lisle.scheduler;

import com.solraria.tisweb.osgi.rtm.lisle.api.LisleEventEmitter;
import com.solraria.tisweb.osgi.rtm.lisle.api.PortResetService;
import com.solraria.tisweb.osgi.rtm.lisle.exception.LisleReadException;
import com.solraria.tisweb.osgi.rtm.lisle.exception.LisleWriteException;
import com.solraria.tisweb.osgi.rtm.lisle.function.ConvertStatus;
import com.solraria.tisweb.osgi.rtm.lisle.instruction.AnswerInstruction;
import com.solraria.tisweb.osgi.rtm.lisle.instruction.Instruction;
import com.solraria.tisweb.osgi.rtm.lisle.model.CardPosition;
import com.solraria.tisweb.osgi.rtm.lisle.model.Message;
import com.solraria.tisweb.osgi.rtm.lisle.serialport.BlockingLisleSerialPort;
import com.solraria.tisweb.osgi.rtm.lisle.service.LisleDeviceMessageService;

import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import org.apache.commons.lang3.StringUtils;
import org.apache.karaf.scheduler.Job;
import org.apache.karaf.scheduler.JobContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Ping Lisle device to possess current slots and cards status
 */
@RequiredArgsConstructor
public class LisleDevicePingingJob implements Job {

    final private static Logger log = LoggerFactory.getLogger(LisleDevicePingingJob.class);

    private final BlockingLisleSerialPort lisle;
    private final LisleDeviceMessageService messageService;
    private final PortResetService resetService;
    private final ConvertStatus convertStatus;
    private final LisleEventEmitter emitter;

    /**
     * Slots seen holding a card on the previous run. The set starts empty, so the first run
     * reports every card already present as newly inserted.
     */
    private Set<Integer> occupiedSlots = new HashSet<>();

    @Override
    public void execute(JobContext context) {

        String deviceName = lisle.getPortName();
        final Message message = messageService.createMessage(0, Instruction.GET_STATUS_OF_ALL_CARDS);
        try {
            byte[] cardSlots = lisle.send(message);

            // An empty reply ends the run without touching occupiedSlots, so a missed poll fires
            // no removal events.
            if(cardSlots.length == 0) {
                log.debug("Getting cards response failed.");
                return;
            }

            Map<Integer, AnswerInstruction> currSlot = convertStatus.apply(cardSlots);

            Map<Integer, AnswerInstruction> currSlotsWithCC = currSlot.entrySet().stream().filter(this::filterInstruction).collect(Collectors.toMap(Map.Entry::getKey, Entry::getValue));

            // Example: with previous slots {1,3} and current slots {3,4}, this step emits a
            // removal for slot 1, the loop below emits an insert for slot 4, and occupiedSlots
            // ends as {3,4}.
            Set<Integer> removedCards = occupiedSlots.stream()
                .filter(s -> !currSlotsWithCC.containsKey(s))
                .peek(s -> emitter.emitCardRemove(new CardPosition(deviceName, s)))
                .collect(Collectors.toSet());
            // Removed outside the stream to avoid changing occupiedSlots while streaming it.
            occupiedSlots.removeAll(removedCards);

            for(Entry<Integer, AnswerInstruction> entry : currSlotsWithCC.entrySet()) {
                if(!occupiedSlots.contains(entry.getKey())) {
                    emitter.emitNewCardInsert(new CardPosition(deviceName, entry.getKey()));
                    occupiedSlots.add(entry.getKey());
                }
            }
        } catch (LisleReadException | LisleWriteException e) {
            // On failure the remembered slots stay as they were, and the port is reset only when
            // it has a non-blank name.
            log.error(e.getLocalizedMessage(), e);
            if(StringUtils.isNotBlank(deviceName)) {
                resetService.reset(deviceName);
            }
        }
    }

    /**
     * Only CARD_IN_READER_IDLE and CARD_IN_READER_RESULT_DATA_ATTACHED count as an occupied slot;
     * every other answer is treated like an empty slot.
     */
    private boolean filterInstruction(Entry<Integer, AnswerInstruction> e) {
        return e.getValue() == AnswerInstruction.CARD_IN_READER_IDLE ||
                e.getValue() == AnswerInstruction.CARD_IN_READER_RESULT_DATA_ATTACHED;
    }
}
