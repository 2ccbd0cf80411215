package com.solraria.tisweb.osgi.dmm.trayicon.core.service;

import com.solraria.tisweb.osgi.dmm.trayicon.api.service.CheckStatusService;

import lombok.extern.slf4j.Slf4j;

/**
 * This class represents Start DMM Client feature.
 * ManageDmmClientService is class used to represent Start/Stop feature.
 * This class extends {@link ManageDmmClientService} and handles Start Client service with its method.
 **/

@Slf4j
public class DefaultStartDmmClientService extends ManageDmmClientService {


    public DefaultStartDmmClientService(CheckStatusService checkStatusService) {
        super(checkStatusService);
    }

    /**
     * Manage DMM Client.
     * This method builds the start script command
     * and executes it on execute process method
     */
    @Override
    public void manageClient() {
        // The global startScript value is a format pattern whose placeholder receives the
        // startDmmClient property.
        String scriptFile = String.format(properties.getGlobalProperty("startScript"),
                properties.getProperty("startDmmClient"));
        executeProcess(scriptFile);
    }

    /**
     * Checks if status is 'Working'.
     *
     * @param status status
     * @return boolean flag
     */
    @Override
    boolean isDesiredStatus(CheckStatusService.Status status) {
        // Only the master status is compared, so any Status that maps to WORKING counts as
        // started.
        return status.getMasterStatus() == CheckStatusService.MasterStatus.WORKING;
    }
}
