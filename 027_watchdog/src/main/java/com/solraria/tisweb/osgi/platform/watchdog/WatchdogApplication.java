/*
 * Starts the watchdog from system properties and runs it until told to stop. main reads the config
 * file path and lock file path, resolving ${...} placeholders against system properties, and reads
 * the check period in seconds. It then wires the services and calls run. run takes the lock file,
 * schedules WatchdogTask on a single-thread scheduler, and polls WatchdogService's status once per
 * period. When the status is no longer CONTINUE, stop cancels the task, stops the process and
 * releases the lock, in that order.
 */
package com.solraria.tisweb.osgi.platform.watchdog;

import static org.slf4j.LoggerFactory.getLogger;

import com.solraria.tisweb.osgi.platform.watchdog.config.ConfigService;
import com.solraria.tisweb.osgi.platform.watchdog.config.LogConfigService;
import com.solraria.tisweb.osgi.platform.watchdog.config.PropertyName;
import com.solraria.tisweb.osgi.platform.watchdog.enums.WatchdogStatus;
import com.solraria.tisweb.osgi.platform.watchdog.lockfile.LockFileService;
import com.solraria.tisweb.osgi.platform.watchdog.process.ProcessService;
import com.solraria.tisweb.osgi.platform.watchdog.version.VersionService;
import com.solraria.tisweb.osgi.platform.watchdog.watchdog.WatchdogService;
import com.solraria.tisweb.osgi.platform.watchdog.watchdog.WatchdogTask;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import lombok.RequiredArgsConstructor;

import org.apache.commons.text.StringSubstitutor;
import org.apache.commons.text.lookup.StringLookupFactory;
import org.slf4j.Logger;

@RequiredArgsConstructor
public final class WatchdogApplication {

  private static final Logger log = getLogger(WatchdogApplication.class);

  private final WatchdogService watchdogService;
  private final ScheduledExecutorService executorService;
  private final LockFileService lockFileService;
  private final Duration period;
  /**
   * Stays null until scheduleTask runs; shutDownExecutor dereferences it, so stop is only reached
   * after a task has been scheduled.
   */
  private ScheduledFuture<?> scheduledFuture = null;

  public static void main(String[] args) {
    Path configPath =
        Paths.get(substituteProperty(System.getProperty(PropertyName.CONFIG_FILE.getName())));
    // The period is whole seconds, e.g. "30" gives 30 s; a missing or non-numeric property makes
    // Long.parseLong throw before anything is created.
    Duration period =
        Duration.ofSeconds(Long.parseLong(System.getProperty(PropertyName.CHECK_PERIOD.getName())));
    Path lockFilePath =
        Paths.get(substituteProperty(System.getProperty(PropertyName.LOCK_FILE.getName())));
    LockFileService lockFileService = new LockFileService(lockFilePath);
    LogConfigService logConfigService = new LogConfigService();
    ConfigService configService = new ConfigService(configPath);
    VersionService versionService = new VersionService(configService);
    ProcessService processService = new ProcessService(configService);
    WatchdogService watchdogService =
        new WatchdogService(logConfigService, configService, versionService, processService);
    ScheduledExecutorService executorService = Executors.newScheduledThreadPool(1);

    WatchdogApplication application =
        new WatchdogApplication(watchdogService, executorService, lockFileService, period);
    application.run();
  }

  private void run() {
    boolean lockFileAcquired = lockFileService.tryAcquire();

    // Another process holds the lock or acquisition failed, so nothing is scheduled and main
    // returns.
    if (!lockFileAcquired) return;

    scheduleTask();

    while (watchdogService.getStatus() == WatchdogStatus.CONTINUE) {
      try {
        // The executor is not shut down yet, so awaitTermination works as a sleep of up to one
        // period; with a 30 s period, a status change is noticed within about 30 s.
        executorService.awaitTermination(period.toMillis(), TimeUnit.MILLISECONDS);
      } catch (InterruptedException exc) {
        log.error("Unexpected error.", exc);
      }
    }

    stop();
  }

  private void scheduleTask() {
    WatchdogTask task = new WatchdogTask(watchdogService);
    scheduledFuture =
        executorService.scheduleAtFixedRate(task, 0, period.toMillis(), TimeUnit.MILLISECONDS);
  }

  private void stop() {
    // Scheduling ends before the process is stopped, so no new task run starts during shutdown;
    // the lock is released last.
    shutDownExecutor();
    watchdogService.stopProcess();
    lockFileService.release();
  }

  private void shutDownExecutor() {
    log.info("Unscheduling watchdog task...");
    // false lets a run already in progress finish instead of interrupting it.
    scheduledFuture.cancel(false);
    executorService.shutdown();
  }

  /**
   * Replaces ${name} with the system property value, e.g. "${user.home}/wd.lock" with
   * user.home=/home/app gives "/home/app/wd.lock".
   */
  private static String substituteProperty(String rawValue) {
    StringSubstitutor substitutor =
        new StringSubstitutor(StringLookupFactory.INSTANCE.systemPropertyStringLookup());
    return substitutor.replace(rawValue);
  }
}
