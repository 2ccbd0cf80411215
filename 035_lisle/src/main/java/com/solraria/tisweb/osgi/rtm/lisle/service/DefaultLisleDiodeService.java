/*
 * Drives the slot LEDs of registered Lisle serial devices. Each command is built by the message
 * service and sent through the port taken from the multi-device registry. resetDiodes sweeps every
 * registered device, while setDiode targets one slot on one named port and hands that port to the
 * reset service when the exchange fails on read or write.
 */
package com.solraria.tisweb.osgi.rtm.lisle.service;

import com.solraria.tisweb.osgi.rtm.lisle.api.LisleDiodeService;
import com.solraria.tisweb.osgi.rtm.lisle.api.LisleStream;
import com.solraria.tisweb.osgi.rtm.lisle.api.MessageService;
import com.solraria.tisweb.osgi.rtm.lisle.exception.LisleReadException;
import com.solraria.tisweb.osgi.rtm.lisle.exception.LisleWriteException;
import com.solraria.tisweb.osgi.rtm.lisle.instruction.AnswerInstruction;
import com.solraria.tisweb.osgi.rtm.lisle.instruction.Instruction;
import com.solraria.tisweb.osgi.rtm.lisle.model.Message;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultLisleDiodeService implements LisleDiodeService {

    private static final Logger log = LoggerFactory.getLogger(DefaultLisleDiodeService.class);

    private final DefaultMultiLisleService multiLisleService;
    private final LisleDevicePortResetService portResetService;
    private final MessageService messageService;

    public DefaultLisleDiodeService(DefaultMultiLisleService multiLisleService,
                                    LisleDevicePortResetService portResetService,
                                    MessageService messageService) {
        this.multiLisleService = multiLisleService;
        this.portResetService = portResetService;
        this.messageService = messageService;
    }

    @Override
    public void resetDiodes() {
        try {
            for (LisleStream lisleStream : multiLisleService.getDevices()) {
                // The status query goes to address 0, and the reply is read as one status byte per
                // slot, so index i maps to slot address i + 1; for example, result[2] addresses
                // slot 3.
                Message message = messageService.createMessage(0, Instruction.GET_STATUS_OF_ALL_CARDS);
                byte[] result = lisleStream.send(message);
                for (int i = 0; i < result.length; i++) {
                    // Only slots whose status byte is reported as not being the no-reader answer
                    // get their LEDs switched off, and the reply to that off command is ignored.
                    if (messageService.answerIsNotPresent(result[i], AnswerInstruction.NO_CARD_READER_AT_THIS_ADDRESS)) {
                        message = messageService.createMessage(i + 1, Instruction.SET_LED_GREEN_OFF_RED_OFF);
                        lisleStream.send(message);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure ends the sweep for the remaining devices and is only logged, so callers
            // never see it.
            log.error(e.getLocalizedMessage(), e);
        }
    }

    @Override
    public void setDiode(String portName, int address, Instruction diodeType) {
        try {
            Message message = messageService.createMessage(address, diodeType);
            multiLisleService.returnDevice(portName).send(message);
        } catch (LisleReadException | LisleWriteException e) {
            // Read and write failures send the port to the reset service; any other failure is
            // only logged.
            portResetService.reset(portName);
        } catch (Exception e) {
            log.error(e.getLocalizedMessage(), e);
        }
    }
}
