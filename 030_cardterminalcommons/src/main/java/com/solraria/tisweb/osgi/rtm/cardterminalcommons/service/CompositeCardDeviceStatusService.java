/*
 * Reports a device as connected when any delegate status service reports one; with an empty
 * delegate list the result is false, because anyMatch on an empty stream returns false.
 */
package com.solraria.tisweb.osgi.rtm.cardterminalcommons.service;

import com.solraria.tisweb.osgi.rtm.cardterminalcommons.api.CardDeviceConnectionStatusService;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiredArgsConstructor
public class CompositeCardDeviceStatusService implements CardDeviceConnectionStatusService {

    private static final Logger log = LoggerFactory.getLogger(CompositeCardDeviceStatusService.class);

    private final List<CardDeviceConnectionStatusService> statusServices;

    @Override
    public boolean isAnyDeviceConnected() {
        // anyMatch stops at the first delegate that answers true, so later delegates are not
        // queried.
        return statusServices.stream()
                .anyMatch(CardDeviceConnectionStatusService::isAnyDeviceConnected);
    }
}
