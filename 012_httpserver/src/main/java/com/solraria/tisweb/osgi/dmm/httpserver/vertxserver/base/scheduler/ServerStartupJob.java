/*
 * Karaf scheduler job that tries to start the HTTP server through the launcher each time it fires,
 * and removes its own schedule once a start succeeds.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.base.scheduler;

import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.base.DefaultWebServerLauncher;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.karaf.scheduler.Job;
import org.apache.karaf.scheduler.JobContext;
import org.apache.karaf.scheduler.Scheduler;

@AllArgsConstructor
@Slf4j
public class ServerStartupJob implements Job {
    private final Scheduler scheduler;
    private final DefaultWebServerLauncher launcher;

    @Override
    public void execute(JobContext jobContext) {
        log.info("Attempting to start HTTP server...");

        if (launcher.start()) {
            log.info("HTTP server started successfully.");
            // Unschedules by the running job's own name, so the repeating trigger stops; a false
            // result leaves the schedule in place to retry.
            scheduler.unschedule(jobContext.getName());
        } else {
            log.warn("HTTP servers is not guaranteed to have started. Further startup attempts will be made.");
        }
    }
}
