/*
 * Tracks which card IDs are connected on each device type, using a concurrent map of concurrent
 * sets keyed by device. A connect moves the card to the reporting device, a disconnect removes it
 * from that device only, and the connected list flattens the sets of all devices.
 */
package com.solraria.tisweb.osgi.rtm.cardterminalcommons.service;

import com.solraria.tisweb.osgi.rtm.cardterminalcommons.api.UpdateCardStatusCommonService;
import com.solraria.tisweb.osgi.rtm.cardterminalcommons.model.DeviceType;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultUpdateCardStatusCommonService implements UpdateCardStatusCommonService {

    private static final Logger log = LoggerFactory.getLogger(DefaultUpdateCardStatusCommonService.class);

    /**
     * A device's set is created on its first connect and is never removed, so a device may map to
     * an empty set.
     */
    private final Map<DeviceType,Set<String>> cardsPerDevice = new ConcurrentHashMap<>();


    public DefaultUpdateCardStatusCommonService() {
    }

    /**
     * Adds the card to the reporting device before removing it from the others. Keys are compared
     * with != (by reference), not with equals.
     */
    @Override
    public void updateCardConnected(String cardId, DeviceType fromDevice) {
        //Add to new device
        cardsPerDevice.computeIfAbsent(fromDevice,k->ConcurrentHashMap.newKeySet()).add(cardId);
        //Remove from other devices
        cardsPerDevice.entrySet().stream()
                .filter(dev-> dev.getKey()!=fromDevice)
                .map(Map.Entry::getValue)
                .forEach(list->list.removeIf(card->card.equals(cardId)));
    }

    @Override
    public void updateCardDisconnected(String cardId, DeviceType fromDevice) {
        // For a device with no set yet, the empty default makes the call do nothing instead of
        // creating an entry.
        cardsPerDevice.getOrDefault(fromDevice, Collections.emptySet()).remove(cardId);
    }

    @Override
    public List<String> getAllConnectedCards() {
        // Builds a new list on each call, which is empty when no device holds a card.
        return cardsPerDevice.values().stream()
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

}
