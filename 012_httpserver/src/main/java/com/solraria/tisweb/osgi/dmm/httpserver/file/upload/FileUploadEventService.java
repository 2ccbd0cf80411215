/*
 * Queues file upload events for asynchronous processing: each event becomes a runnable from the
 * consumer factory and is handed to an executor. One constructor accepts any executor. The other
 * builds a fixed thread pool whose size comes from the OSGi Configuration Admin.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.file.upload;

import java.io.IOException;
import java.util.Dictionary;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.time.StopWatch;
import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FileUploadEventService {

    private static final Logger log = LoggerFactory.getLogger(FileUploadEventService.class);

    private static final String THREAD_POOL_SIZE_KEY = "file.upload.threadpool.size";
    /**
     * Used only when reading the configuration throws an IOException.
     */
    private static final int DEFAULT_THREAD_POOL_SIZE = 7;
    private static final String CONFIG = "com.solraria.tisweb.osgi.dmm.dmmhttpserver";

    private final Executor executor;
    private final FileUploadEventConsumerFactory consumerFactory;

    public FileUploadEventService(final FileUploadEventConsumerFactory consumerFactory,
                                  final Executor executor) {
        this.consumerFactory = consumerFactory;
        this.executor = executor;
    }

    public FileUploadEventService(final FileUploadEventConsumerFactory consumerFactory,
                                  final ConfigurationAdmin configurationAdmin) {
        // The pool size is read once, here. Later configuration changes do not resize the pool.
        this(consumerFactory, Executors.newFixedThreadPool(fetchThreadPoolConfig(configurationAdmin)));
    }

    /**
     * A configured value such as "12" gives a pool of 12 threads. Only an IOException falls back
     * to the default of 7. A non-numeric value makes Integer.parseInt throw NumberFormatException
     * out of the constructor.
     */
    private static int fetchThreadPoolConfig(final ConfigurationAdmin configurationAdmin) {
        try {
            final Configuration configuration = configurationAdmin.getConfiguration(CONFIG);
            final Dictionary<String,Object> properties = configuration.getProperties();
            final String value = properties.get(THREAD_POOL_SIZE_KEY).toString();
            return Integer.parseInt(value);
        } catch (IOException e) {
            log.error("Could not fetch thread pool size from config.",e);
            return DEFAULT_THREAD_POOL_SIZE;
        }
    }

    /**
     * Returns as soon as every task has been submitted; the uploads run later on pool threads,
     * with no guaranteed order. An empty list submits nothing. The stopwatch measures only the
     * submission, not the upload.
     */
    public void postEvents(final List<FileUploadEvent> events) {
		events.forEach(event -> {
			final StopWatch sw = StopWatch.createStarted();
			final Runnable task = consumerFactory.getUploadTask(event);
			executor.execute(task);
			log.debug("Put event on que in {} ms", sw.getTime(TimeUnit.MILLISECONDS));
		});
	}
}
