/*
 * Detects a new jar version by comparing the source file's modification time with the one seen on
 * the previous call. lastModified starts at Instant.MIN, so the first successful check reports a
 * new version.
 */
package com.solraria.tisweb.osgi.platform.watchdog.version;

import com.solraria.tisweb.osgi.platform.watchdog.config.JarSourceConfigService;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.Instant;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@RequiredArgsConstructor
@Slf4j
public class VersionService {
	private final JarSourceConfigService configService;
	
	private Instant lastModified = Instant.MIN;
		
	public boolean isNewVersionAvailable() {
		try {
			Path sourcePath = configService.getSourcePath();
			FileTime lastModifiedTime = Files.getLastModifiedTime(sourcePath);
			Instant lastModifiedOnDisk = lastModifiedTime.toInstant();
			
			boolean isNewAvailable = lastModified.isBefore(lastModifiedOnDisk);
			
			// Stored on every successful read, so a single change is reported once.
			lastModified = lastModifiedOnDisk;
			
			return isNewAvailable;
		} catch (IllegalStateException | IOException exc) {
			return false;
		}
	}
}
