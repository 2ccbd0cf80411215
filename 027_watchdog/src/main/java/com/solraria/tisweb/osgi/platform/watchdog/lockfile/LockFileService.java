/*
 * Keeps one watchdog instance running by holding an exclusive OS file lock for the application's
 * lifetime. tryAcquire creates any parent directories and the file, then keeps both the channel
 * and the lock in fields. release frees the lock and closes the channel. release needs the channel
 * that tryAcquire opened.
 */
package com.solraria.tisweb.osgi.platform.watchdog.lockfile;

import static org.slf4j.LoggerFactory.getLogger;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;

@RequiredArgsConstructor
public class LockFileService {

  private static final Logger log = getLogger(LockFileService.class);

  private final Path path;
  private FileChannel channel = null;
  private FileLock lock = null;

  public boolean tryAcquire() {
    try {
      Path parent = path.getParent();
      if (parent != null) {
        Files.createDirectories(parent);
      }

      channel = FileChannel.open(path, StandardOpenOption.CREATE, StandardOpenOption.WRITE);
      lock = channel.tryLock();
      // tryLock returns null when another process holds the lock, which makes the result false.
      return lock != null;
    } catch (IOException exc) {
      log.error("Cannot acquire lock file {}: {}", path, exc);
    }
    return false;
  }

  public void release() {
    try {
      log.info("Releasing watchdog lock file {}...", path);
      if (lock != null) {
        lock.release();
      }
      // Closing the channel is required even when no lock was obtained; it assumes tryAcquire
      // opened it.
      channel.close();
    } catch (IOException exc) {
      log.error("Failed to release {}", path, exc);
      exc.printStackTrace();
    }
  }
}
