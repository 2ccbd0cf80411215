/*
 * Reads the bytes of each tachograph file and groups them into batches keyed by file id, closing a
 * batch whenever the next file would push it past 5 MiB or past the per-batch file count, which is
 * one here. Files that fail to read are logged and left out of every batch.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.file;

import com.solraria.tisweb.osgi.dmm.device.api.file.TachographFile;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class FileCheckMapper {

	private static final long MAX_CHECK_BYTES = 5242880L;
	private static final long MAX_CHECK_FILES = 1L;

	public List<Map<String, byte[]>> createMapWithFileContent(Map<String, TachographFile> fileMap) {
		List<Map<String, byte[]>> filesToCheckByBatch = new ArrayList<>();
		Map<String, byte[]> filesToCheck = new HashMap<>();
		long totalSize = 0;
		long nbFiles = 0;
		for (Map.Entry<String, TachographFile> entry : fileMap.entrySet()) {
			File tachographFile = entry.getValue().getFile();
			try {
				long fileSize = tachographFile.length();
				byte[] fileContent = Files.readAllBytes(Paths.get(tachographFile.getPath()));
				// Start a new batch once the size or file count limit would be exceeded
				if (totalSize + fileSize > MAX_CHECK_BYTES || nbFiles + 1 > MAX_CHECK_FILES) {
					// With a count limit of one, every file after the first starts a new batch; a
					// first file over the byte limit would push an empty batch ahead of itself.
					filesToCheckByBatch.add(filesToCheck);
					nbFiles = 0;
					totalSize = 0;
					filesToCheck = new HashMap<>();
				}
				nbFiles++;
				totalSize += fileSize;
				filesToCheck.put(entry.getKey(), fileContent);
			} catch (IOException e) {
				log.error("Could not read bytes for file {}", entry.getKey(), e);
			}
		}
		// The open batch is always appended, so an empty input map yields a list holding one empty
		// map.
		filesToCheckByBatch.add(filesToCheck);
		return filesToCheckByBatch;
	}
}
