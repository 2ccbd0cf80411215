/*
 * Launches the managed application from a private temporary copy of the configured jar and tears
 * it down again. start copies the source jar, builds a javaw command from the configured options
 * and starts it in the configured working directory, returning a ManagedProcess or null on
 * failure. stop destroys that process, deletes its copy and reports the exit-code verdict.
 */
package com.solraria.tisweb.osgi.platform.watchdog.process;

import com.solraria.tisweb.osgi.platform.watchdog.config.ProcessStartupConfigService;
import com.solraria.tisweb.osgi.platform.watchdog.enums.WatchdogStatus;

import java.io.File;
import java.io.IOException;
import java.lang.ProcessBuilder.Redirect;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.zeroturnaround.process.JavaProcess;
import org.zeroturnaround.process.ProcessUtil;
import org.zeroturnaround.process.Processes;

@RequiredArgsConstructor
@Slf4j
public class ProcessService {
	private static final String TEMP_FILE_PREFIX = "managed-app";
	private static final String TEMP_FILE_SUFFIX = ".jar";
	
	private final ProcessStartupConfigService configService;
	
	public ManagedProcess start() {
		/* Starts a new process regardless of whether a managed process is already active.
		 * NOTE: the process will refer to a temporary file with a given version's contents
		 */
		try {
			// Each start gets its own temp file, so the source jar can be replaced without
			// touching the copy a running process uses.
			Path jarPath = copyJarToTempLocation();
			return runJarProcess(jarPath);
		} catch (NoSuchFileException exc) {
			log.error("Couldn't copy jar to temporary location. Jar file is currently missing. "
				+ "Operation will be repeated...");
			return null;
		} catch (IOException exc) {
			log.error("Cannot start new process.", exc);
			return null;
		}
	}

	private Path copyJarToTempLocation() throws IOException {
		Path jarPath = Files.createTempFile(TEMP_FILE_PREFIX, TEMP_FILE_SUFFIX);
		Files.copy(
			configService.getSourcePath(),
			jarPath,
			StandardCopyOption.REPLACE_EXISTING
		);
		
		return jarPath;
	}

	private ManagedProcess runJarProcess(Path jarPath) throws IOException {
		File workDir = configService.getWorkDir();
		List<String> command = buildCommand(jarPath);
		
		log.info("In {} run {}.", workDir, command);

		Process process = new ProcessBuilder()
			.directory(workDir)
			.command(command)
			.redirectOutput(Redirect.INHERIT)
			.redirectError(Redirect.INHERIT)
			.start();
		
		JavaProcess javaProcess = Processes.newJavaProcess(process);
		
		return new ManagedProcess(javaProcess, jarPath);
	}
	
	public WatchdogStatus stop(ManagedProcess process) throws IOException, InterruptedException {
		try {
			JavaProcess javaProcess = process.getJavaProcess();
			// A graceful stop is tried first, waiting up to one second, before the process is
			// destroyed forcefully.
			ProcessUtil.destroyGracefullyOrForcefullyAndWait(javaProcess, 1, TimeUnit.SECONDS);
			log.info("Managed process stopped.");
		} finally {
			// The copy is deleted even when destroying the process throws.
			Files.deleteIfExists(process.getJarPath());
		}
		
		// Asked after the destroy, so the process has exited and its exit code decides the result.
		return process.shouldWatchdogStop();
	}
	
	private List<String> buildCommand(Path jarPath) {
		// For example, options [-Xmx512m] and a copy at /tmp/managed-app1.jar give [javaw,
		// -Xmx512m, -jar, /tmp/managed-app1.jar].
		List<String> command = new ArrayList<>();
		command.add("javaw");
		
		List<String> javaOpts = configService.getJavaOpts();
		command.addAll(javaOpts);
		
		command.add("-jar");
		command.add(jarPath.toString());
		
		return Collections.unmodifiableList(command);
	}
}
