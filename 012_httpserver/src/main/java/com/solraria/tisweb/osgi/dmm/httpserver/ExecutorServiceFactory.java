/*
 * Builds an executor for background work that keeps no permanent threads.
 */
package com.solraria.tisweb.osgi.dmm.httpserver;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorServiceFactory {

    private static final int IDLE_THREAD_KEEP_ALIVE = 120;

    public ExecutorService createExecutorService() {
        // A core size of zero means no worker is kept alive permanently.
        ScheduledThreadPoolExecutor executorService = new ScheduledThreadPoolExecutor(0);
        // An idle worker ends after 120 seconds without work.
        executorService.setKeepAliveTime(IDLE_THREAD_KEEP_ALIVE, TimeUnit.SECONDS);
        return executorService;
    }
}
