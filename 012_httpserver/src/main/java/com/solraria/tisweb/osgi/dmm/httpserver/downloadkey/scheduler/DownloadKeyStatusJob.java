/*
 * Karaf scheduler job that, on each trigger, asks the status service to recheck the download key
 * connection and broadcast any change.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.downloadkey.scheduler;

import com.solraria.tisweb.osgi.dmm.httpserver.downloadkey.DownloadKeyStatusService;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.karaf.scheduler.Job;
import org.apache.karaf.scheduler.JobContext;

@Slf4j
@RequiredArgsConstructor
public class DownloadKeyStatusJob implements Job {

    private final DownloadKeyStatusService downloadKeyStatusService;

    @Override
    public void execute(JobContext context) {
        downloadKeyStatusService.updateDownloadKeyStatus();
    }
}
