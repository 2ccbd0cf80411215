/*
 * Runs one supervision step per call of handleStatusChange. After reloading the log config, it
 * restarts the managed process when the config changed or a new jar appeared, and starts it again
 * when it is missing or dead. process holds the single tracked ManagedProcess, and status holds
 * the watchdog's verdict. Once status becomes STOP, because a managed process exited with code 0,
 * later steps return early.
 */
package com.solraria.tisweb.osgi.platform.watchdog.watchdog;

import com.solraria.tisweb.osgi.platform.watchdog.config.ConfigUpdatesService;
import com.solraria.tisweb.osgi.platform.watchdog.config.LogConfigService;
import com.solraria.tisweb.osgi.platform.watchdog.enums.WatchdogStatus;
import com.solraria.tisweb.osgi.platform.watchdog.process.ManagedProcess;
import com.solraria.tisweb.osgi.platform.watchdog.process.ProcessService;
import com.solraria.tisweb.osgi.platform.watchdog.version.VersionService;

import java.io.IOException;

import lombok.RequiredArgsConstructor;
import lombok.Synchronized;
import lombok.extern.slf4j.Slf4j;

@RequiredArgsConstructor
@Slf4j
public class WatchdogService {
	private final LogConfigService logConfigService;
	private final ConfigUpdatesService configUpdatesService;
	private final VersionService versionService;
	private final ProcessService processService;
	
	private ManagedProcess process = null;
	
	private WatchdogStatus status = WatchdogStatus.CONTINUE;
	
	@Synchronized
	public WatchdogStatus getStatus() {
		return status;
	}
	
	@Synchronized
	private void setStatus(WatchdogStatus status) {
		this.status = status;
	}
	
	public void handleStatusChange() throws InterruptedException, IOException {
		/* The config is reloaded each time the watchdog state is verified
		 */
		boolean hasLoaded = logConfigService.loadConfig();

		if (!hasLoaded) {
			return;
		} else if (status == WatchdogStatus.STOP) {
			log.info("Watchdog should stop soon...");
			return;
		}

		// Both checks run before branching, so VersionService records the current jar time even
		// when the config branch wins, and the same jar does not cause a second restart on the
		// next step.
		boolean wasUpdated = configUpdatesService.wasConfigUpdated();
		boolean isNewVersionAvailable = versionService.isNewVersionAvailable();

		if (wasUpdated) {
			log.info("Config was updated.");
			setStatus(attemptRestart());
		} else if (isNewVersionAvailable) {
			log.info("New version available.");
			setStatus(attemptRestart());
		} else if (isProcessNotWorking()) {
			log.info("Process is not working.");
			attemptStart();
		} else {
			log.debug("Process seems to be working. Nothing to do.");
		}
	}

	private boolean isProcessNotWorking() {
		return process == null || !process.isAlive();
	}

	private void attemptStart() throws InterruptedException, IOException {
		// A dead tracked process is stopped first, to delete its jar copy and read its exit code;
		// exit 0 sets STOP, and then no new process starts.
		if (process != null) {
			log.info("Checking process exit code...");
			setStatus(processService.stop(process));
		}
		
		if (getStatus() == WatchdogStatus.CONTINUE) {
			log.info("Process is not alive. Starting...");
			process = processService.start();
		}
	}
	
	/* Stops the current managed process, if there is one.
	 */
	public void stopProcess() {
		if (process == null) {
			log.info("No existing managed process to stop.");
			return;
		}
		
		log.info("Stopping managed process with PID {}", process.getPid());
		
		try {
			// The returned status is ignored here, and the field keeps its reference.
			processService.stop(process);
		} catch (IOException | InterruptedException exc) {
			log.error("Problem during managed process shutdown.", exc);
		}
	}

	private WatchdogStatus attemptRestart() throws InterruptedException, IOException {
		log.info("Restarting managed process.");
		// The new process is started before the old one is stopped; if it fails to start, the old
		// one stays tracked and status is unchanged.
		ManagedProcess newProcess = processService.start();
		
		if (newProcess == null) {
			log.warn("Could not start new process.");
			return getStatus();
		} else {
			log.info(
				"New process with PID {} from jar {}",
				newProcess.getPid(),
				newProcess.getJarPath()
			);
		}
		
		if (process != null) {
			log.info(
				"Restarting process with PID {} from jar {}",
				process.getPid(),
				newProcess.getJarPath()
			);
			try {
				WatchdogStatus shouldWatchdogStop = processService.stop(process);
				// Exit code 0 from the old process means the whole watchdog should stop, so the
				// freshly started one is stopped too.
				if (shouldWatchdogStop == WatchdogStatus.STOP) {
					processService.stop(newProcess);
					return WatchdogStatus.STOP;
				}
			} catch (IOException exc) {
				// If the old process survives a failed stop, the new one is dropped and the old
				// one stays tracked.
				if (process.isAlive()) {
					log.info(
						"Process with PID {} from jar {} still alive.",
						newProcess.getPid(),
						newProcess.getJarPath()
					);
					processService.stop(newProcess);
					return getStatus();
				}
			}
		}
		
		// Also reached when the old process died despite a failed stop; the new process then
		// replaces it.
		process = newProcess;
		
		return WatchdogStatus.CONTINUE;
	}
}
