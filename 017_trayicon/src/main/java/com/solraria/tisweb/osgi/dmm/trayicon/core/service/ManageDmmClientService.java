/*
 * Base for strategies that start or stop the client: a subclass runs its action and says which
 * status counts as success. `checkStatus` polls the status service until that status appears or
 * the configured number of attempts runs out. `executeProcess` runs a script through the
 * configured command interpreter inside the client's `bin` folder and waits a bounded time.
 * Attempt count, pause, command and timeout all come from the global property set of the shared
 * properties singleton.
 */
package com.solraria.tisweb.osgi.dmm.trayicon.core.service;

import com.solraria.tisweb.osgi.dmm.trayicon.api.service.CheckStatusService;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * Abstract DMM Client management service
 */
@Slf4j
@AllArgsConstructor
public abstract class ManageDmmClientService {

    private static final String CMD_PROPERTY_KEY = "cmd";
    private static final String TERMINATE_AFTER_PROPERTY_KEY = "terminateAfter";
    /**
     * Plain string concatenation, so `dmm.client.path` must end with a path separator for this to
     * name the `bin` folder.
     */
    private static final String DMM_CLIENT_BIN_PATH = System.getProperty("dmm.client.path") + "bin";
    private static final String PROCESS_TIMEOUT_PROPERTY_KEY = "processTimeoutInMillis";
    static final String START_SCRIPT_PROPERTY_KEY = "startScript";
    static final String DMM_CLIENT_START_PROPERTY_KEY = "startDmmClient";
    static final String DMM_CLIENT_STOP_PROPERTY_KEY = "stopDmmClient";
    static final String SLEEP_TIME_PROPERTY_KEY = "sleepTimeInMillis";
    static final String RETRY_ATTEMPTS_PROPERTY_KEY = "attempts";

    abstract void manageClient();

    abstract boolean isDesiredStatus(CheckStatusService.Status status);

    final DefaultTrayIconPropertiesManagerService properties = DefaultTrayIconPropertiesManagerService.getInstance();
    final CheckStatusService checkStatusService;

    boolean checkStatus() {
        int retryCount = 0;
        // The limit is read again on every pass; with attempts=3 and sleepTimeInMillis=1000, there
        // are at most 3 checks and about 3 seconds of sleeping, since a pause follows every failed
        // check, the last one included.
        while (retryCount < properties.getGlobalIntegerProperty(RETRY_ATTEMPTS_PROPERTY_KEY)) {
            if (isDesiredStatus(checkStatusService.checkStatus())) {
                return true;
            }
            try {
                Thread.sleep(properties.getGlobalIntegerProperty(SLEEP_TIME_PROPERTY_KEY));
                retryCount++;
            } catch (InterruptedException e) {
                log.error("Waiting for client status check interrupted", e);
                return false;
            }
        }
        return false;
    }

    void executeProcess(String scriptFilePath) {
        try {
            // The command line is the interpreter, then the termination switch, then the script
            // path, so for example `cmd /c start.bat` if the global properties hold those values.
            ProcessBuilder processBuilder = new ProcessBuilder(properties.getGlobalProperty(CMD_PROPERTY_KEY),
                    properties.getGlobalProperty(TERMINATE_AFTER_PROPERTY_KEY), scriptFilePath);
            Process process = processBuilder.directory(new File(DMM_CLIENT_BIN_PATH)).start();
            // On timeout only a log entry is written; the method returns the same way whether or
            // not the script has finished.
            if (!process.waitFor(properties.getGlobalIntegerProperty(PROCESS_TIMEOUT_PROPERTY_KEY), TimeUnit.MILLISECONDS)) {
                log.error("Timed out waiting for process {}.", scriptFilePath);
            }
        } catch (IOException | InterruptedException e) {
            log.error("Error occurred during executing process.", e);
        }
    }
}
