package com.solraria.tisweb.osgi.dmm.trayicon.core.service;

import com.solraria.tisweb.osgi.dmm.trayicon.api.service.CheckStatusService;

import lombok.extern.slf4j.Slf4j;

/**
 * This class represents Stop DMM Client feature.
 * ManageDmmClientService class is used to represent Start/Stop feature.
 * DefaultStopDmmClientService extends {@link ManageDmmClientService} and handles Stop Client service with its method.
 **/

@Slf4j
public class DefaultStopDmmClientService extends ManageDmmClientService {

    public DefaultStopDmmClientService(CheckStatusService checkStatusService) {
        super(checkStatusService);
    }

    /**
     * Stop DMM Client.
     * This method gets the stop script
     * and executes it on execute process method
     */
    @Override
    public void manageClient() {
        // Unlike start, the stopDmmClient value is executed directly with no wrapping script
        // pattern.
        executeProcess(properties.getProperty("stopDmmClient"));
    }

    /**
     * Checks if needed status is 'Not Working' .
     *
     * @param status status
     * @return boolean flag
     */
    @Override
    boolean isDesiredStatus(CheckStatusService.Status status) {
        // Only the master status is compared, so any Status that maps to NOT_WORKING counts as
        // stopped.
        return status.getMasterStatus() == CheckStatusService.MasterStatus.NOT_WORKING;
    }
}
