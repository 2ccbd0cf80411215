/*
 * Holds the lock and channel granted by the permission service; closing it releases the lock,
 * closes the channel and clears the in-progress flag shared with that service.
 */
package com.solraria.tisweb.osgi.platform.autoupdate.service.permission;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * This is the default update permission implementation which
 * uses file lock to prevent several updates from running simultaneously
 */
@AllArgsConstructor
@Slf4j
public final class FileLockUpdatePermission implements UpdatePermission {

    private final FileChannel channel;
    private final FileLock lock;
    private final AtomicBoolean inProgress;

    @Override
    public void close() {
        try {
            lock.release();
            channel.close();
            final Thread currentThread = Thread.currentThread();
            log.info("Update permission released in thread {}.", currentThread.getName());
        } catch (final IOException exc) {
            log.error("Failed to release update permission.", exc);
        } finally {
            // This runs in finally, so the service stops reporting an update in progress even when
            // releasing or closing fails.
            inProgress.set(false);
        }
    }
}
