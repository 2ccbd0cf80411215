/*
 * Reports a detailed status, and each status maps onto a coarser master status: RUNNING and
 * UPDATING count as WORKING, and NOT_RUNNING counts as NOT_WORKING.
 */
package com.solraria.tisweb.osgi.dmm.trayicon.api.service;

import lombok.AllArgsConstructor;
import lombok.Getter;

public interface CheckStatusService {

    Status checkStatus();

    @Getter
    @AllArgsConstructor
    enum Status {
        RUNNING(MasterStatus.WORKING),
        UPDATING(MasterStatus.WORKING),
        NOT_RUNNING(MasterStatus.NOT_WORKING);

        private final MasterStatus masterStatus;
    }

    enum MasterStatus {
        WORKING, NOT_WORKING
    }
}
