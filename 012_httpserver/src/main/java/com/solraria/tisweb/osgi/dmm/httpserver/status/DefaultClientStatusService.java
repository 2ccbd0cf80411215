/*
 * Maps the autoupdate service's in-progress flag onto a client status. Callers see UPDATING while
 * an update runs and RUNNING otherwise.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.status;

import com.solraria.tisweb.osgi.platform.autoupdate.api.AutoupdateStatusService;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@RequiredArgsConstructor
@Slf4j
public class DefaultClientStatusService implements ClientStatusService {

    private final AutoupdateStatusService updateStatusService;

    @Override
    public Status getStatus() {
        // The flag is queried on every call, so the status is never cached here.
        if (updateStatusService.isUpdateInProgress()) {
            return Status.UPDATING;
        } else {
            return Status.RUNNING;
        }
    }

}
