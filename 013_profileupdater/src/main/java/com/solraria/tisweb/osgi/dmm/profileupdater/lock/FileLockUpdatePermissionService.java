/*
 * Grants the update permission by taking an exclusive lock on the lock file named in the config,
 * creating the file if it is absent. The caller owns the returned permission and must close it. On
 * failure, the service closes any opened channel and throws UpdatePermissionException.
 */
package com.solraria.tisweb.osgi.dmm.profileupdater.lock;

import com.solraria.tisweb.osgi.dmm.profileupdater.ProfileUpdaterConfig;
import com.solraria.tisweb.osgi.dmm.profileupdater.exceptions.UpdatePermissionException;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@AllArgsConstructor
public class FileLockUpdatePermissionService implements UpdatePermissionService {

    private final ProfileUpdaterConfig config;

    @Override
    public UpdatePermission acquirePermission() throws UpdatePermissionException {
        FileChannel channel = null;

        try {
            Path lockFilePath = Paths.get(config.getLockFileLocation());

            log.debug("Creating profile update permission lock {}.", lockFilePath.toString());
            // WRITE is needed because an exclusive lock on a channel that is not writable throws
            // NonWritableChannelException.
            channel = FileChannel.open(lockFilePath, StandardOpenOption.CREATE, StandardOpenOption.WRITE);
            // Blocks until the lock is free. An OverlappingFileLockException means this JVM
            // already holds an overlapping lock on the file.
            FileLock lock = channel.lock();

            Thread currentThread = Thread.currentThread();
            log.debug("Acquired update permission in thread {}.", currentThread.getName());
            return new FileLockUpdatePermission(channel, lock);
        } catch(IOException | OverlappingFileLockException exc) {
            log.info("Failed to acquire file lock. {}", exc.getMessage());
            // The channel is still null when open failed; otherwise it is closed here, since no
            // permission will own it.
            Optional.ofNullable(channel).ifPresent(this::closeFileChannel);
            throw new UpdatePermissionException("Failed to acquire the update permission. " + getMessage(exc));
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
        // OverlappingFileLockException may carry no message, so a fixed text takes its place.
        if (exc instanceof OverlappingFileLockException)
            return "Overlapping file locks.";
        return exc.getMessage();
    }
}
