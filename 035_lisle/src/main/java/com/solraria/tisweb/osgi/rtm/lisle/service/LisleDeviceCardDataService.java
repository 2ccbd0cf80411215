/*
 * Exchanges data with a card identified by its serial number. The card status service maps the id
 * to a port and slot, the registry supplies the port, and the message service wraps the request
 * for that slot. readATR resets the card and returns the device's raw reply, and
 * sendCommandToDevice forwards arbitrary command bytes and lets the APDU response service check
 * the reply. clearCardState reuses readATR as its reset. An id with no tracked position raises
 * CardNotFoundException before anything is sent.
 */
package com.solraria.tisweb.osgi.rtm.lisle.service;

import com.solraria.tisweb.osgi.rtm.cardterminalcommons.api.CardDataService;
import com.solraria.tisweb.osgi.rtm.cardterminalcommons.exception.CardNotFoundException;
import com.solraria.tisweb.osgi.rtm.cardterminalcommons.exception.CardTerminalException;
import com.solraria.tisweb.osgi.rtm.lisle.api.MessageService;
import com.solraria.tisweb.osgi.rtm.lisle.exception.apdu.ApduResponseWarningException;
import com.solraria.tisweb.osgi.rtm.lisle.instruction.Instruction;
import com.solraria.tisweb.osgi.rtm.lisle.model.CardPosition;
import com.solraria.tisweb.osgi.rtm.lisle.model.Message;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LisleDeviceCardDataService implements CardDataService {

    private static final Logger log = LoggerFactory.getLogger(LisleDeviceCardDataService.class);

    private final DefaultMultiLisleService multiLisleService;
    private final MessageService messageService;
    private final LisleDeviceCardStatusService cardStatusService;
    private final ApduResponseService responseService;

    public LisleDeviceCardDataService(DefaultMultiLisleService multiLisleService,
                                      MessageService messageService,
                                      LisleDeviceCardStatusService cardStatusService,
                                      ApduResponseService responseService) {
        this.multiLisleService = multiLisleService;
        this.messageService = messageService;
        this.cardStatusService = cardStatusService;
        this.responseService = responseService;
    }

    public byte[] readATR(String cardId) throws CardTerminalException {
        log.info("Resetting company card.");
        CardPosition card = cardStatusService.getCardPosition(cardId);
        int address = card.getSlot();
        String portName = card.getPortName();
        Message resetMessage = messageService.createMessage(address, Instruction.RESET_CARD);
        byte[] result = multiLisleService.returnDevice(portName).send(resetMessage);
        log.info("ATR: {}", result);
        return result;
    }

    public byte[] sendCommandToDevice(String cardId, byte[] data) throws CardTerminalException {
        CardPosition card = cardStatusService.getCardPosition(cardId);
        int address = card.getSlot();
        String portName = card.getPortName();

        Message message = messageService.createMessage(address, Instruction.SEND_ATTACHED_DATA_TO_DEVICE, data);
        byte[] result = multiLisleService.returnDevice(portName).send(message);
        try {
            // An empty array from the check means there is nothing to substitute, so the raw
            // device reply is returned; otherwise the checked bytes replace it. A warning from the
            // check is logged, and the raw reply is returned instead of failing.
            byte[] resultOfApduResponse = responseService.check(result, card);
            if (resultOfApduResponse.length == 0) {
                return result;
            }
            return resultOfApduResponse;
        } catch (ApduResponseWarningException e) {
            log.warn(e.getLocalizedMessage());
            return result;
        }
    }

    public boolean isCardPresentInDevice(String cardId) {
        try {
            // Presence means only that the id is in the tracked map; the device itself is not
            // queried.
            cardStatusService.getCardPosition(cardId);
            return true;
        } catch (CardNotFoundException exc) {
            return false;
        }
    }

    public void clearCardState(String extendedSerialNumber) {
        try {
            // The ATR reply is discarded, and failures are logged rather than thrown.
            readATR(extendedSerialNumber);
        } catch (CardTerminalException e) {
            log.error("Failed to clear card state.", e);
        }
    }
}
