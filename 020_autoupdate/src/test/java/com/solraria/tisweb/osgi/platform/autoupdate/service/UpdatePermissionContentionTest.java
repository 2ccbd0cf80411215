/*
 * Two FileLockUpdatePermissionService instances, each with its own FakeScheduler, share one lock
 * path in a JUnit temp directory. The first acquires permission. The second calls
 * acquirePermission on a background thread and hands the result back through a one-slot queue, so
 * the main thread can wait with timeouts.
 */
package com.solraria.tisweb.osgi.platform.autoupdate.service;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solraria.tisweb.osgi.platform.autoupdate.config.Config;
import com.solraria.tisweb.osgi.platform.autoupdate.service.permission.FileLockUpdatePermissionService;
import com.solraria.tisweb.osgi.platform.autoupdate.service.permission.UpdatePermission;

import java.nio.file.Path;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Two updaters sharing one lock file: the second waits until the first releases its permission.
 */
class UpdatePermissionContentionTest {

    @TempDir
    Path dir;

    @Test
    void secondUpdaterWaitsForTheFirstToRelease() throws Exception {
        // The fake scheduler ignores the cron expression and runs jobs every 20 ms; only the lock
        // path matters here.
        Config config = new Config(0, 0, true, "0/1 * * * * ?", dir.resolve("autoupdate.lock").toString());
        FileLockUpdatePermissionService first =
                new FileLockUpdatePermissionService(config, FakeScheduler.create(), FakeScheduler.bundle());
        FileLockUpdatePermissionService second =
                new FileLockUpdatePermissionService(config, FakeScheduler.create(), FakeScheduler.bundle());

        // Held open until the explicit close below.
        UpdatePermission held = first.acquirePermission();
        assertTrue(first.isUpdateInProgress());

        // One slot is enough, since the waiting thread puts at most one permission.
        BlockingQueue<UpdatePermission> acquired = new ArrayBlockingQueue<>(1);
        Thread waiting = new Thread(() -> {
            try {
                acquired.put(second.acquirePermission());
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        waiting.setDaemon(true);
        waiting.start();

        // Still empty after 300 ms, so the second acquire is blocked, and that service does not
        // yet report an update in progress.
        assertNull(acquired.poll(300, TimeUnit.MILLISECONDS));
        assertFalse(second.isUpdateInProgress());

        // Closing releases the lock, and the first service stops reporting progress.
        held.close();
        assertFalse(first.isUpdateInProgress());
        // Up to five seconds for the second service to obtain the lock.
        UpdatePermission next = acquired.poll(5, TimeUnit.SECONDS);
        assertNotNull(next);
        assertTrue(second.isUpdateInProgress());
        // Releases the second lock before the temp directory is cleaned up.
        next.close();
    }
}
