/*
 * Reads the firmware version of a named Lisle device and writes it to the log. The port is
 * resolved through the multi-device registry, so an unregistered port name surfaces as
 * LisleNotFoundException, and read or write failures propagate to the caller.
 */
package com.solraria.tisweb.osgi.rtm.lisle.service;

import com.solraria.tisweb.osgi.rtm.lisle.api.LisleMetaDataService;
import com.solraria.tisweb.osgi.rtm.lisle.api.MessageService;
import com.solraria.tisweb.osgi.rtm.lisle.exception.LisleNotFoundException;
import com.solraria.tisweb.osgi.rtm.lisle.exception.LisleReadException;
import com.solraria.tisweb.osgi.rtm.lisle.exception.LisleWriteException;
import com.solraria.tisweb.osgi.rtm.lisle.instruction.Instruction;
import com.solraria.tisweb.osgi.rtm.lisle.model.Message;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultLisleMetaDataService implements LisleMetaDataService {

    private static final Logger log = LoggerFactory.getLogger(DefaultLisleMetaDataService.class);

    private final MessageService messageService;
    private final DefaultMultiLisleService multiLisleService;

    public DefaultLisleMetaDataService(MessageService messageService, DefaultMultiLisleService multiLisleService) {
        this.messageService = messageService;
        this.multiLisleService = multiLisleService;
    }

    @Override
    public void printDeviceVersion(String portName) throws LisleReadException, LisleWriteException, LisleNotFoundException {
        log.debug("Reading version.");
        Message message = messageService.createMessage(0x00, Instruction.GET_FIRMWARE_VERSION_OF_MASTER);
        byte[] bytes = multiLisleService.returnDevice(portName).send(message);
        // The raw reply bytes are turned into text with the platform default charset and only
        // logged; nothing is returned.
        log.info("Firmware version: {}", new String(bytes));
    }
}
