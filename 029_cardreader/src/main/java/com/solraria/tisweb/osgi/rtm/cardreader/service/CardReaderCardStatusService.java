/*
 * Tracks which cards are inserted, keyed by an extended serial number read from each card, and
 * reports connect and disconnect events to the common status service. updateCardsStatus takes the
 * current card list from the device service and first removes and reports each tracked card that
 * is no longer in it. It then reads the serial of each untracked card and adds that card. getCard
 * serves lookups from the same map for the data service, and reset removes an entry on demand.
 */
package com.solraria.tisweb.osgi.rtm.cardreader.service;

import com.solraria.tisweb.osgi.rtm.cardreader.api.CardReaderDeviceService;
import com.solraria.tisweb.osgi.rtm.cardreader.api.CardStatusService;
import com.solraria.tisweb.osgi.rtm.cardreader.enums.CardReaderErrorMessage;
import com.solraria.tisweb.osgi.rtm.cardterminalcommons.api.UpdateCardStatusCommonService;
import com.solraria.tisweb.osgi.rtm.cardterminalcommons.exception.CardNotFoundException;
import com.solraria.tisweb.osgi.rtm.cardterminalcommons.model.DeviceType;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;
import javax.xml.bind.DatatypeConverter;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CardReaderCardStatusService implements CardStatusService {

    private static final Logger log = LoggerFactory.getLogger(CardReaderCardStatusService.class);

    private static final byte[] SELECT_ICC_FILE = new byte[] { 0x00, (byte) 0xA4, 0x02, 0x0C, 0x02, (byte) 0x00, 0x02 };
    private static final byte[] READ_EXTENDED_CARD_NUMBER = new byte[] { 0x00, (byte) 0xB0, 0x00, 0x00, 0x09 };

    private static final int UPPER_BOUND = 8;

    private final UpdateCardStatusCommonService statusService;
    private final CardReaderDeviceService deviceService;

    /**
     * Keys are the upper-case hex serial numbers produced by convert, 16 characters each; values
     * are the cards last seen under them.
     */
    private final Map<String, Card> occupiedTerminals = new ConcurrentHashMap<>();

    @Override
    public void updateCardsStatus() {
        List<Card> cardsList = deviceService.getAllCardsInserted();

        Iterator<Map.Entry<String, Card>> entryIterator = occupiedTerminals.entrySet().iterator();

        while (entryIterator.hasNext()) {
            Map.Entry<String, Card> entry = entryIterator.next();
            if (!cardsList.contains(entry.getValue())) {
                // updating status of card controller
                statusService.updateCardDisconnected(entry.getKey(), DeviceType.CARD_READER);

                log.warn("Card Reader -> CARD REMOVED OR DISCONNECTED WITH CARD NUMBER {}.", entry.getKey());

                // removing from local status
                entryIterator.remove();
            }
        }

        for (Card card : cardsList) {
            if (!occupiedTerminals.containsValue(card)) {
                // A card whose serial cannot be read is logged and left untracked, so the next
                // update tries it again.
                try {
                    String extendedSerialNumber = convert(getExtendedSerialNumber(card));

                    log.warn("Card Reader -> NEW CARD DETECTED OR RECONNECTED WITH CARD NUMBER {}.", extendedSerialNumber);

                    // If two cards yield the same serial, the later one replaces the earlier one
                    // in the map.
                    occupiedTerminals.put(extendedSerialNumber, card);

                    statusService.updateCardConnected(extendedSerialNumber, DeviceType.CARD_READER);
                }
                catch (CardException e) {
                    log.error(CardReaderErrorMessage.CARD_READER_NATIVE_EXCEPTION.getErrorMessage(e.getLocalizedMessage()));
                    log.debug(e.getLocalizedMessage(), e);
                }
                catch (IllegalArgumentException e) {
                    log.error("Card Reader -> Response too short to read card number: {}", e.getLocalizedMessage());
                    log.debug(e.getLocalizedMessage(), e);
                }
            }
        }
    }

    @Override
    public Card getCard(String extendedSerialNumber) throws CardNotFoundException {
        if (!occupiedTerminals.containsKey(extendedSerialNumber)) {
            throw new CardNotFoundException(extendedSerialNumber);
        }
        return occupiedTerminals.get(extendedSerialNumber);
    }

    private byte[] getExtendedSerialNumber(Card card) throws CardException {
        CardChannel channel = card.getBasicChannel();
        // The response to this first command is ignored; only the following read's response is
        // used.
        channel.transmit(new CommandAPDU(SELECT_ICC_FILE));

        ResponseAPDU response = channel.transmit(new CommandAPDU(READ_EXTENDED_CARD_NUMBER));
        return response.getBytes();
    }

    private String convert(byte[] response) {
        // Requires at least 9 bytes, otherwise Validate throws IllegalArgumentException, which
        // updateCardsStatus catches and logs.
        Validate.inclusiveBetween(9L, Integer.MAX_VALUE, response.length);

        byte[] result = new byte[UPPER_BOUND];
        // Skips byte 0 and copies the next 8. An 11-byte response (9 data bytes plus 2 status
        // bytes) gives indices 1 to 8, printed as 16 hex characters.
        System.arraycopy(response, 1, result, 0, UPPER_BOUND);

        return DatatypeConverter.printHexBinary(result);
    }

    @Override
    public void reset(String extendedSerialNumber) {
        try {
            Card card = occupiedTerminals.remove(extendedSerialNumber);
            // The disconnect is reported even when no card was tracked under this serial.
            statusService.updateCardDisconnected(extendedSerialNumber, DeviceType.CARD_READER);

            if (card != null) {
                // Passing true asks for the card to be reset when it is disconnected.
                card.disconnect(true);
            }
        }
        catch (CardException e) {
            log.error("Error occurs when trying to reset card.");
            log.error(CardReaderErrorMessage.CARD_READER_NATIVE_EXCEPTION.getErrorMessage(e.getLocalizedMessage()));
            log.debug(e.getLocalizedMessage(), e);
        }
    }

    public CardReaderCardStatusService(UpdateCardStatusCommonService statusService, CardReaderDeviceService deviceService) {
        this.statusService = statusService;
        this.deviceService = deviceService;
    }
}
