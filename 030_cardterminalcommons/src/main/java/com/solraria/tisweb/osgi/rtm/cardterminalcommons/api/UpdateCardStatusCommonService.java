package com.solraria.tisweb.osgi.rtm.cardterminalcommons.api;

import com.solraria.tisweb.osgi.rtm.cardterminalcommons.model.DeviceType;

import java.util.List;

/**
 * Tracks which cards are connected, per device type.
 */
public interface UpdateCardStatusCommonService {

    /**
     * Updates card event to connected status.
     *
     * @param cardId      of the inserted card.
     * @param deviceType  identifies type of the device the card present in.
     */
    void updateCardConnected(String cardId, DeviceType deviceType);

    /**
     * Updates card event to disconnected status.
     *
     * @param cardId          of the removed card.
     * @param deviceType      identifies type of the device the card present in.
     */
    void updateCardDisconnected(String cardId, DeviceType deviceType);


    /**
     * Returns all connected cards.
     * @return all connected cards.
     */
    List<String> getAllConnectedCards();
}
