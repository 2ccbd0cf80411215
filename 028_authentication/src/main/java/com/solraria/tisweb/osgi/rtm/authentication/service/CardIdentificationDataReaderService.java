/*
 * Reads the encrypted identification file from the task's company card and hands the bytes on
 * through the event emitter, showing progress on the card's diode. readIdentificationFile sends
 * two fixed commands through CardDataService in order, first SELECT and then READ. Any card or
 * terminal error becomes an AuthenticationException.
 */
package com.solraria.tisweb.osgi.rtm.authentication.service;

import com.solraria.tisweb.osgi.rtm.authentication.api.AuthenticationEventEmitter;
import com.solraria.tisweb.osgi.rtm.authentication.api.AuthenticationTask;
import com.solraria.tisweb.osgi.rtm.authentication.enums.AuthenticationMessage;
import com.solraria.tisweb.osgi.rtm.authentication.exception.AuthenticationException;
import com.solraria.tisweb.osgi.rtm.cardterminalcommons.api.CardDataService;
import com.solraria.tisweb.osgi.rtm.cardterminalcommons.exception.CardTerminalException;

import javax.smartcardio.CardException;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class CardIdentificationDataReaderService {
    /**
     * Sent before READ_IDENTIFICATION_FILE; its reply is discarded.
     */
    private static final byte[] SELECT_IDENTIFICATION_FILE = {
            (byte) 0x00, (byte) 0xA4, (byte) 0x02, (byte) 0x0C, (byte) 0x02, (byte) 0x05, (byte) 0x20
    };

    private static final byte[] READ_IDENTIFICATION_FILE = {
            (byte) 0x00, (byte) 0xB0, (byte) 0x00, (byte) 0x00, (byte) 0x41
    };

    private final CardDataService cardDataService;
    private final AuthenticationEventEmitter emitter;

    public void readIdentificationFile(final AuthenticationTask authTask) throws AuthenticationException {
        // The diode flashes green while the card is read and turns steady green only after the
        // data has been emitted. On an error, the exception is thrown without another diode event.
        emitter.emitDiodeLedGreenFlashing(authTask.getCompanyCardNumber());

        try {
            log.info("Reading encrypted identification file on Company Card.");
            cardDataService.sendCommandToDevice(authTask.getCompanyCardNumber(), SELECT_IDENTIFICATION_FILE);
            final byte[] data = cardDataService.sendCommandToDevice(authTask.getCompanyCardNumber(), READ_IDENTIFICATION_FILE);
            emitter.emitIdentificationDataIsReady(authTask.getCompanyCardNumber(), data);
            emitter.emitDiodeLedGreen(authTask.getCompanyCardNumber());
        } catch (CardTerminalException | CardException exc) {
            log.debug(exc.getLocalizedMessage(), exc);
            throw new AuthenticationException(
                    "Problem with reading encrypted identification file",
                    AuthenticationMessage.CARD_TERMINAL_PROBLEM
            );
        }
    }

    public CardIdentificationDataReaderService(final CardDataService cardDataService, final AuthenticationEventEmitter emitter) {
        this.cardDataService = cardDataService;
        this.emitter = emitter;
    }
}
