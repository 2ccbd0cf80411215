/*
 * Tracks the latest card insertion state for a tachomat terminal and fetches the connected
 * driver's identity. Each terminal state change replaces the stored CardStateData. Identity
 * lookups go through the card service and are converted by the mapper.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.smartcard;

import com.solraria.tisweb.dmm.tacho.cardreader.api.observer.TerminalStateChange;
import com.solraria.tisweb.dmm.tacho.cardreader.api.observer.TerminalType;
import com.solraria.tisweb.osgi.dmm.device.api.drivercard.DriverCardService;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.websocket.Excepion.CardStateNotRecognizedException;

import java.util.Optional;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class TachomatDriverCardReader {

    private final DriverCardService driverCardService;
    /**
     * Starts as not present with UNKNOWN type until the first state change arrives; the instance
     * is replaced, never modified.
     */
    private CardStateData cardStateData = new CardStateData(false, TerminalType.UNKNOWN);

    public Optional<TachomatDriverIdentification> getDriverIdentification() throws Exception {
        return driverCardService.getDriverInfoWithoutFirstActivityFromConnectedDriverCard()
                .map(TachomatDriverIdentificationMapper::mapFromDriverIdentification);
    }

    public CardStateData setActualCardState(TerminalStateChange state) throws CardStateNotRecognizedException {
        // isInserted runs before the new object is built, so an unrecognized state throws and
        // leaves the previous state in place.
        cardStateData = new CardStateData(isInserted(state), state.getType());
        return cardStateData;
    }

    private boolean isInserted(TerminalStateChange state) throws CardStateNotRecognizedException {
        // Only CARD_REMOVAL and CARD_INSERTION map to a flag; any other target state throws.
        switch (state.getTo()) {
            case CARD_REMOVAL:
                return false;
            case CARD_INSERTION:
                return true;
            default:
                throw new CardStateNotRecognizedException();
        }
    }

    public CardStateData getCardStateData() {
        return cardStateData;
    }

}
