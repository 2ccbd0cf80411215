/*
 * Tracks which card serial number sits in which slot of which Lisle device. It turns insert and
 * remove notifications into device commands, LED events and connection updates for the shared card
 * status service. On insert the card is reset, a select command and then a read command are sent,
 * and part of the read reply becomes a hex serial stored against the position. On remove or device
 * loss the mapping is dropped and the card is reported disconnected.
 */
package com.solraria.tisweb.osgi.rtm.lisle.service;

import com.solraria.tisweb.osgi.rtm.cardterminalcommons.api.UpdateCardStatusCommonService;
import com.solraria.tisweb.osgi.rtm.cardterminalcommons.exception.CardNotFoundException;
import com.solraria.tisweb.osgi.rtm.cardterminalcommons.model.DeviceType;
import com.solraria.tisweb.osgi.rtm.lisle.api.CardStatusService;
import com.solraria.tisweb.osgi.rtm.lisle.api.LisleEventEmitter;
import com.solraria.tisweb.osgi.rtm.lisle.api.MessageService;
import com.solraria.tisweb.osgi.rtm.lisle.enums.LisleEventDiodeType;
import com.solraria.tisweb.osgi.rtm.lisle.exception.LisleNotFoundException;
import com.solraria.tisweb.osgi.rtm.lisle.exception.LisleReadException;
import com.solraria.tisweb.osgi.rtm.lisle.exception.LisleWriteException;
import com.solraria.tisweb.osgi.rtm.lisle.exception.PayloadNotAvailableException;
import com.solraria.tisweb.osgi.rtm.lisle.instruction.Instruction;
import com.solraria.tisweb.osgi.rtm.lisle.model.CardPosition;
import com.solraria.tisweb.osgi.rtm.lisle.model.Message;
import com.solraria.tisweb.osgi.rtm.lisle.serialport.BlockingLisleSerialPort;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.DatatypeConverter;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LisleDeviceCardStatusService implements CardStatusService {

    private static final Logger log = LoggerFactory.getLogger(LisleDeviceCardStatusService.class);

    private static final byte[] SELECT_ICC_FILE = new byte[]{0x00, (byte) 0xA4, 0x02, 0x0C, 0x02, 0x00, 0x02};
    private static final byte[] READ_EXTENDED_CARD_NUMBER = new byte[]{0x00, (byte) 0xB0, 0x00, 0x00, 0x09};
    /**
     * Number of bytes kept from the read reply; the reply must be at least one byte longer because
     * its first byte is skipped.
     */
    private static final int UPPER_BOUND = 8;

    private final DefaultMultiLisleService multiLisleService;
    private final MessageService messageService;
    private final UpdateCardStatusCommonService cardStatusService;
    private final LisleEventEmitter emitter;

    /**
     * Maps each position to its hex serial; lookups by serial scan every entry and take any match.
     */
    private final Map<CardPosition, String> cardSerialNumbers = new HashMap<>();

    public LisleDeviceCardStatusService(DefaultMultiLisleService multiLisleService,
                                        MessageService messageService,
                                        UpdateCardStatusCommonService cardStatusService,
                                        LisleEventEmitter emitter) {
        this.multiLisleService = multiLisleService;
        this.messageService = messageService;
        this.cardStatusService = cardStatusService;
        this.emitter = emitter;
    }

    @Override
    public CardPosition getCardPosition(String cardId) throws CardNotFoundException {
        return cardSerialNumbers.entrySet().stream()
                .filter(e -> e.getValue().equals(cardId))
                .map(Map.Entry::getKey)
                .findAny()
                .orElseThrow(() -> new CardNotFoundException(cardId));
    }

    @Override
    public Set<CardPosition> getOccupiedPositions() {
        // The keys are copied before wrapping, so the returned set is a snapshot that later
        // inserts and removals do not change.
        return Collections.unmodifiableSet(new HashSet<>(cardSerialNumbers.keySet()));
    }

    @Override
    public void handleCardInsert(CardPosition cardPosition) throws LisleWriteException, LisleNotFoundException, LisleReadException, PayloadNotAvailableException {
        // Green flashing is announced before the reset and reads; if any of them throws, nothing
        // is stored, and neither green-on nor the connected update is sent.
        emitter.emitDiodeOnOff(cardPosition, LisleEventDiodeType.GREEN_FLASHING);
        resetCard(cardPosition.getPortName(), cardPosition.getSlot());

        String extendedSerialNumber = readExtendedSerialNumber(cardPosition.getPortName(), cardPosition.getSlot());
        // putIfAbsent keeps an entry already stored for this position, while the log, the green-on
        // event and the connected update use the newly read serial.
        cardSerialNumbers.putIfAbsent(cardPosition, extendedSerialNumber);
        log.warn("Lisle device in {} port -> NEW CARD DETECTED IN {} SLOT WITH CARD NUMBER {}.", cardPosition.getPortName(), cardPosition.getSlot(), extendedSerialNumber);
        emitter.emitDiodeOnOff(cardPosition, LisleEventDiodeType.GREEN_ON);
        cardStatusService.updateCardConnected(extendedSerialNumber, DeviceType.LISLE_DEVICE);
    }

    @Override
    public void handleCardRemove(CardPosition cardPosition) {
        // The serial is fetched before removal because the disconnect update and the log both need
        // it.
        String extendedSerialNumber = cardSerialNumbers.get(cardPosition);
        cardSerialNumbers.remove(cardPosition);
        cardStatusService.updateCardDisconnected(extendedSerialNumber, DeviceType.LISLE_DEVICE);
        emitter.emitDiodeOnOff(cardPosition, LisleEventDiodeType.DIODE_OFF);
        log.warn("Lisle device in {} port -> CARD REMOVED IN {} SLOT WITH CARD NUMBER {}.", cardPosition.getPortName(), cardPosition.getSlot(), extendedSerialNumber);
    }

    @Override
    public void removeCardsAssociatedWithGivenDevice(String portName) {
        // peek reports each matching card disconnected while the matches are collected; removal
        // happens afterwards through removeAll, so the map is not modified during its own stream.
        Set<Map.Entry<CardPosition, String>> cardToRemove = cardSerialNumbers.entrySet().stream()
                .filter(entry -> entry.getKey().getPortName().equals(portName))
                .peek(entry -> cardStatusService.updateCardDisconnected(entry.getValue(), DeviceType.LISLE_DEVICE))
                .collect(Collectors.toSet());
        cardSerialNumbers.entrySet().removeAll(cardToRemove);
    }

    private String readExtendedSerialNumber(String portName, int address) throws LisleReadException, LisleWriteException, LisleNotFoundException, PayloadNotAvailableException {
        BlockingLisleSerialPort lisleSerialPort = multiLisleService.returnDevice(portName);
        lisleSerialPort.send(messageService.createMessage(address, Instruction.SEND_ATTACHED_DATA_TO_DEVICE, SELECT_ICC_FILE));
        // The select reply is discarded and only the read reply is used; an empty read reply
        // raises PayloadNotAvailableException before conversion.
        byte[] result = lisleSerialPort.send(messageService.createMessage(address, Instruction.SEND_ATTACHED_DATA_TO_DEVICE, READ_EXTENDED_CARD_NUMBER));

        if (result.length == 0) {
            throw new PayloadNotAvailableException();
        }

        return convert(result);
    }

    private String convert(byte[] response) {
        // Fails with IllegalArgumentException for replies shorter than nine bytes. For a nine-byte
        // reply, the bytes at indices 1 to 8 are kept and printed as sixteen uppercase hex
        // characters; index 0 and any bytes past index 8 are dropped.
        Validate.inclusiveBetween(UPPER_BOUND + 1, Integer.MAX_VALUE, response.length);
        byte[] result = new byte[UPPER_BOUND];
        System.arraycopy(response, 1, result, 0, UPPER_BOUND);
        return DatatypeConverter.printHexBinary(result);
    }

    private void resetCard(String portName, int address) throws LisleNotFoundException, LisleReadException, LisleWriteException {
        Message message = messageService.createMessage(address, Instruction.RESET_CARD);
        BlockingLisleSerialPort lisleSerialPort = multiLisleService.returnDevice(portName);
        lisleSerialPort.send(message);
    }

    public Map<CardPosition, String> getCardSerialNumbers() {
        // Returns the live map, not a copy, unlike getOccupiedPositions.
        return cardSerialNumbers;
    }
}
