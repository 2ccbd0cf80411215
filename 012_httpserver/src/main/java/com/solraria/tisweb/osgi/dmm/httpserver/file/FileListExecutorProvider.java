/*
 * Holds a fixed-size thread pool whose size comes from the OSGi configuration via
 * ConfigurationAdmin, or is given directly, and gives the sublist size for splitting work by that
 * thread count. The size is read once at construction and kept final.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.file;

import java.io.IOException;
import java.util.Dictionary;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;

@Slf4j
@AllArgsConstructor
@Getter
public class FileListExecutorProvider {

	private static final String THREAD_POOL_SIZE_KEY = "file.list.threadpool.size";
	private static final String CONFIG = "com.solraria.tisweb.osgi.dmm.dmmhttpserver";
	private static final int DEFAULT_THREAD_POOL_SIZE = 7;
	private final int nbThread;
	private final Executor executor;

	private static int fetchThreadPoolConfig(ConfigurationAdmin configurationAdmin) {
		try {
			Configuration configuration = configurationAdmin.getConfiguration(CONFIG);
			Dictionary<String, Object> properties = configuration.getProperties();
			// A missing configuration dictionary or key surfaces as a NullPointerException, which
			// the catch below turns into the default of 7 threads.
			String value = properties.get(THREAD_POOL_SIZE_KEY).toString();
			return Integer.parseInt(value);
		} catch (IOException | NullPointerException e) {
			log.error("Could not fetch thread pool size from config.", e);
			return DEFAULT_THREAD_POOL_SIZE;
		}
	}

	public FileListExecutorProvider(ConfigurationAdmin configurationAdmin) {
		nbThread = fetchThreadPoolConfig(configurationAdmin);
		executor = Executors.newFixedThreadPool(nbThread);
	}

	public FileListExecutorProvider(int nbThread) {
		this.nbThread = nbThread;
		this.executor = Executors.newFixedThreadPool(nbThread);
	}

	public int getSubListSize(List<?> objectList) {
		int initialSize = objectList.size();
		// Integer division of item count by thread count: 20 items with 7 threads give 2, so
		// ListUtils.partition makes 10 sublists; fewer items than threads give 0, raised to 1 so
		// partitioning never gets a zero size.
		int sublistSize = initialSize / nbThread;
		return sublistSize == 0 ? 1 : sublistSize;
	}

}
