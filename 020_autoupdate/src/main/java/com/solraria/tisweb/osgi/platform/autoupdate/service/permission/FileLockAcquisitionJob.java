/*
 * A Karaf scheduler job that tries, on every scheduled run, to take an exclusive lock on an
 * already opened file channel. Once it gets the lock, it hands the lock over through a blocking
 * queue and removes its own schedule. The acquiring side creates the queue, schedules the job
 * under the name from getName, and waits on the queue.
 */
package com.solraria.tisweb.osgi.platform.autoupdate.service.permission;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.StringJoiner;
import java.util.concurrent.BlockingQueue;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.karaf.scheduler.Job;
import org.apache.karaf.scheduler.JobContext;
import org.apache.karaf.scheduler.Scheduler;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

/**
 * This job is supposed to acquire a lock to the specified file
 * and publish it to a blocking queue specified in constructor.
 */
@AllArgsConstructor
@Slf4j
class FileLockAcquisitionJob implements Job {
    private final FileChannel channel;
    private final BlockingQueue<FileLock> locks;
    private final Scheduler scheduler;

    // Returns job name in format of: <bundle name>:<bundle version>:<job class canonical name>
    String getName(Bundle bundle) {
        // For symbolic name my.bundle and version 1.2.0 this yields my.bundle:1.2.0: followed by
        // this class's canonical name, which is one name per bundle version.
        final Version version = bundle.getVersion();
        final StringJoiner joiner = new StringJoiner(":");
        joiner.add(bundle.getSymbolicName());
        joiner.add(version.toString());
        joiner.add(getClass().getCanonicalName());
        return joiner.toString();
    }

    @Override
    public void execute(JobContext context) {
        try {
            // lock() waits while another process holds the lock; an overlapping lock already held
            // in this JVM throws OverlappingFileLockException instead.
            final FileLock lock = channel.lock();
            locks.put(lock);
            // Unscheduling happens only after the lock is queued, so if locking or queuing fails
            // the job stays scheduled and the next run retries.
            scheduler.unschedule(context.getName());
        } catch (final OverlappingFileLockException exc) {
            log.debug("File lock already held by current process.");
        } catch (final IOException exc) {
            log.info("Failed to acquire file lock. {}", exc.getMessage());
        } catch (final InterruptedException exc) {
            log.info("Interrupted file lock acquisition. {}", exc.getMessage());
        }
    }
}
