/*
 * Wraps one launched Java process with the temporary jar it runs from, and turns its state into a
 * watchdog verdict: CONTINUE while it lives, then a verdict taken from its exit code.
 */
package com.solraria.tisweb.osgi.platform.watchdog.process;

import com.solraria.tisweb.osgi.platform.watchdog.enums.WatchdogStatus;

import java.nio.file.Path;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.zeroturnaround.process.JavaProcess;
import org.zeroturnaround.process.PidUtil;

@RequiredArgsConstructor
@Slf4j
public class ManagedProcess {
	private static final int NO_RESTART = 0;
	
	@Getter(AccessLevel.PACKAGE)
	private final JavaProcess javaProcess;
	
	@Getter
	private final Path jarPath;
	
	public boolean isAlive() {
		return javaProcess.isAlive();
	}
	
	public WatchdogStatus shouldWatchdogStop() {
		if (isAlive()) {
			return WatchdogStatus.CONTINUE;
		}
		
		// exitValue is only reached after isAlive returned false, because Process.exitValue throws
		// while the process still runs; exit 0 gives STOP, and any other code, such as 1, gives
		// CONTINUE.
		Process process = javaProcess.getProcess();
		int exitValue = process.exitValue();
		
		log.info(
			"Exit code {} from managed process {}, from path {}",
			exitValue,
			getPid(),
			jarPath
		);
		
		return exitValue == NO_RESTART
			? WatchdogStatus.STOP
			: WatchdogStatus.CONTINUE;
	}

	public int getPid() {
		return PidUtil.getPid(javaProcess.getProcess());
	}
}
