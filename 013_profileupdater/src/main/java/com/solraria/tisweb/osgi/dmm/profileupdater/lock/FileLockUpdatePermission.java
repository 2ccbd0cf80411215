/*
 * Holds an acquired file lock together with its channel. close releases the lock, then closes the
 * channel, so a later update run can lock the file again.
 */
package com.solraria.tisweb.osgi.dmm.profileupdater.lock;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@AllArgsConstructor
final class FileLockUpdatePermission implements UpdatePermission {

    private final FileChannel channel;
    private final FileLock lock;

    @Override
    public void close() {
        try {
            lock.release();
            channel.close();
            Thread currentThread = Thread.currentThread();
            log.debug("Update permission released in thread {}.", currentThread.getName());
        } catch (IOException exc) {
            log.error("Failed to release update permission.", exc);
        }
    }
}
