/*
 * Maps each desired action text from the status dialog states to the strategy that carries it out:
 * a start service for the "not running" state and a stop service for the "running" state. Both
 * strategies are created once and share the given status service.
 */
package com.solraria.tisweb.osgi.dmm.trayicon.core.service;

import com.solraria.tisweb.osgi.dmm.trayicon.api.service.CheckStatusService;
import com.solraria.tisweb.osgi.dmm.trayicon.core.ui.enums.StatusDialogState;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates a strategy service based on current state / selected option.
 */
public class ManageDmmClientStateFactory {

    private final Map<String, ManageDmmClientService> clientState = new HashMap<>();

    public ManageDmmClientStateFactory(CheckStatusService checkStatusService) {
        clientState.put(StatusDialogState.CLIENT_NOT_RUNNING.getDesiredAction(), new DefaultStartDmmClientService(checkStatusService));
        clientState.put(StatusDialogState.CLIENT_IS_RUNNING.getDesiredAction(), new DefaultStopDmmClientService(checkStatusService));
    }

    public ManageDmmClientService getManageDmmClientService(String desiredAction) {
        // An action string that matches neither state gives null.
        return clientState.get(desiredAction);
    }
}
