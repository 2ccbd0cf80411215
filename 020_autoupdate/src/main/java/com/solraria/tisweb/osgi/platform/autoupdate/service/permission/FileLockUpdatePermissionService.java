/*
 * Grants update permission by taking an exclusive lock on a configured lock file, so that only one
 * holder, across processes, runs an update at a time. acquirePermission opens or creates the file,
 * schedules a FileLockAcquisitionJob with the configured cron expression, and blocks until the job
 * delivers the lock through a one-slot queue. The returned permission shares the inProgress flag,
 * which is set here and cleared when the permission is closed. Every failure closes the channel
 * and surfaces as InterruptedException.
 */
package com.solraria.tisweb.osgi.platform.autoupdate.service.permission;

import com.solraria.tisweb.osgi.platform.autoupdate.api.AutoupdateStatusService;
import com.solraria.tisweb.osgi.platform.autoupdate.config.PermissionConfig;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Optional;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.karaf.scheduler.ScheduleOptions;
import org.apache.karaf.scheduler.Scheduler;
import org.apache.karaf.scheduler.SchedulerError;
import org.osgi.framework.Bundle;

@AllArgsConstructor
@Slf4j
public class FileLockUpdatePermissionService implements UpdatePermissionService, AutoupdateStatusService {

    private static final int QUEUE_SIZE = 1;

    private final PermissionConfig config;
    private final Scheduler scheduler;
    private final Bundle bundle;
    private final AtomicBoolean inProgress = new AtomicBoolean();

    @Override
    public boolean isUpdateInProgress() {
        return inProgress.get();
    }

    @Override
    public UpdatePermission acquirePermission() throws InterruptedException {
        FileChannel channel = null;
        try {
            final Path lockFilePath = Paths.get(config.getLockFileLocation());
            channel = FileChannel.open(lockFilePath, StandardOpenOption.CREATE, StandardOpenOption.WRITE);
            final FileLock lock = acquireFileLock(channel);
            // The flag is set only after the lock is held, so isUpdateInProgress reports true only
            // for a permission that was actually granted.
            inProgress.set(true);
            final Thread currentThread = Thread.currentThread();
            log.info("Acquired update permission in thread {}.", currentThread.getName());
            return new FileLockUpdatePermission(channel, lock, inProgress);
        } catch (final InterruptedException exc) {
            // No lock reached the caller, so closing the channel is the only cleanup needed, and
            // the interrupt is rethrown unchanged.
            Optional
                .ofNullable(channel)
                .ifPresent(this::closeFileChannel);
            throw exc;
        } catch (final IOException | SchedulerError | OverlappingFileLockException exc) {
            Optional
                .ofNullable(channel)
                .ifPresent(this::closeFileChannel);
            // IO, scheduling and overlap errors are all reported as InterruptedException, the one
            // exception the UpdatePermissionService contract declares.
            throw new InterruptedException("Failed to acquire the update permission. " + getMessage(exc));
        }
    }

    private FileLock acquireFileLock(FileChannel channel) throws SchedulerError, InterruptedException {
        final BlockingQueue<FileLock> locks = new ArrayBlockingQueue<>(QUEUE_SIZE);
        final FileLockAcquisitionJob job = new FileLockAcquisitionJob(channel, locks, scheduler);
        final String jobName = job.getName(bundle);
        final ScheduleOptions options = scheduler
            .EXPR(config.getPermissionAcquisitionSchedule())
            .name(jobName);
        scheduler.schedule(job, options);
        try {
            // take blocks with no timeout until the job puts a lock in the queue.
            return locks.take();
        } catch (final InterruptedException exc) {
            // Without unscheduling, the job would keep running and could lock the file for a queue
            // that nobody reads anymore.
            scheduler.unschedule(jobName);
            throw exc;
        }
    }

    private void closeFileChannel(FileChannel channel) {
        try {
            channel.close();
        } catch (IOException e) {
            log.error("Failed to close file channel.", e);
        }
    }

    private String getMessage(Exception exc) {
        if (exc instanceof OverlappingFileLockException) {
            // OverlappingFileLockException is built without a message, so a fixed text takes the
            // place of null.
            return "Overlapping file locks.";
        }
        return exc.getMessage();
    }
}
