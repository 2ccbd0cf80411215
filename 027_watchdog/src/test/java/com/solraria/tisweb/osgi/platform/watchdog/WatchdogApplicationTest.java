/*
 * Runs WatchdogApplication.main in a daemon thread, or in a separate JVM for the lock test, with
 * system properties pointing at a generated config file and a lock file under the temp directory.
 * Each config names the child jar built by buildChildJar, a work directory and a per-run plan for
 * TinyChild. Tests count starts through the child's runs file and wait for main to return. Cases:
 * a clean exit, restarts after non-zero exits, restarts after the config or jar timestamp changes,
 * and a second watchdog that returns while the first holds the lock.
 */
package com.solraria.tisweb.osgi.platform.watchdog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.FileTime;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs WatchdogApplication.main as the README start command does (system properties, "javaw" from
 * stubs/ on PATH) over a tiny child jar built here from {@link TinyChild}.
 */
class WatchdogApplicationTest {

  /**
   * Bound for every wait. It is shorter than the 60 s child sleeps, so a test only passes if the
   * watchdog stopped such a child itself.
   */
  private static final Duration WAIT = Duration.ofSeconds(30);
  private static final String APP = "com.solraria.tisweb.osgi.platform.watchdog.WatchdogApplication";

  @TempDir Path dir;
  private Path jar;
  private Path config;
  private Path work;
  private Path lock;

  @BeforeEach
  void setUp() throws Exception {
    work = Files.createDirectories(dir.resolve("work"));
    jar = buildChildJar(dir.resolve("child.jar"));
    config = dir.resolve("watchdog.properties");
    // The lock's parent directory does not exist yet; assertLockFree later needs the file to be
    // there.
    lock = dir.resolve("lock/watchdog.lock");
  }

  @AfterEach
  void killLeftovers() {
    // Force-kills any child a failed test left running, so it cannot affect the next test.
    ProcessHandle.current().descendants().forEach(ProcessHandle::destroyForcibly);
  }

  @Test
  void startsTheChildWithJavaOptsAsSystemPropertiesAndEndsOnExitZero() throws Exception {
    // A single step: no sleep, exit 0.
    writeConfig(config, work, "0:0");

    Thread watchdog = startWatchdog(config, lock);

    awaitEnd(watchdog);
    // hello shows that the ${watchdog.test.greeting} placeholder was filled from the system
    // property and reached the child as its greeting property.
    assertEquals(List.of("run 0 hello"), runs(work));
    // The lock must be free again once main returns.
    assertLockFree();
  }

  @Test
  void restartsAChildThatExitsNonZero() throws Exception {
    // Exits 3, 3, then 0: exactly three starts means the watchdog stops after the zero exit.
    writeConfig(config, work, "0:3,0:3,0:0");

    awaitEnd(startWatchdog(config, lock));

    assertEquals(3, runs(work).size());
  }

  @Test
  void restartsTheChildWhenTheConfigFileChanges() throws Exception {
    // The first run sleeps 60 s then exits 1; the second and any later run exits 0 at once.
    writeConfig(config, work, "60000:1,0:0");
    Thread watchdog = startWatchdog(config, lock);
    awaitRuns(work, 1);

    // A time 10 s in the future is sure to differ from the last seen modification time.
    Files.setLastModifiedTime(config, FileTime.from(Instant.now().plusSeconds(10)));

    // The first child sleeps 60 s: the watchdog only ends this soon if it stopped it and the
    // second child exited with 0.
    awaitEnd(watchdog);
    assertEquals(2, runs(work).size());
    // No child process may outlive the watchdog.
    assertEquals(0, ProcessHandle.current().descendants().count());
  }

  @Test
  void restartsTheChildWhenTheJarChanges() throws Exception {
    writeConfig(config, work, "60000:1,0:0");
    Thread watchdog = startWatchdog(config, lock);
    awaitRuns(work, 1);

    // Same check as the config case, now triggered by the jar's timestamp.
    Files.setLastModifiedTime(jar, FileTime.from(Instant.now().plusSeconds(10)));

    awaitEnd(watchdog);
    assertEquals(2, runs(work).size());
    assertEquals(0, ProcessHandle.current().descendants().count());
  }

  @Test
  void secondWatchdogWithTheSameLockFileReturnsWithoutStartingAnything() throws Exception {
    writeConfig(config, work, "60000:1");
    // The first watchdog runs in its own JVM so that the lock is held by another process. Within
    // one JVM, an overlapping FileChannel lock throws instead of returning null.
    Process first = new ProcessBuilder(command(config, lock)).inheritIO().start();
    try {
      awaitRuns(work, 1);
      Path otherWork = Files.createDirectories(dir.resolve("other"));
      Path otherConfig = dir.resolve("other.properties");
      writeConfig(otherConfig, otherWork, "0:1");
      // Same lock file but a different config and work directory, so any start by the second
      // watchdog would leave a runs file in otherWork.
      setProperties(otherConfig, lock);

      // main must return on its own; the timeout aborts the test if main waits for the lock
      // instead.
      assertTimeoutPreemptively(WAIT, () -> WatchdogApplication.main(new String[0]));

      assertFalse(Files.exists(otherWork.resolve("runs")));
      assertTrue(first.isAlive());
      assertEquals(1, runs(work).size());
    } finally {
      first.descendants().forEach(ProcessHandle::destroyForcibly);
      first.destroyForcibly();
    }
  }

  /**
   * The child.javaOpts. keys carry plan and greeting; greeting is left as a placeholder for the
   * watchdog to resolve.
   */
  private void writeConfig(Path file, Path workDir, String plan) throws Exception {
    Files.writeString(file, String.join("\n",
        "watchdog.sourcePath=" + jar,
        "watchdog.workDir=" + workDir,
        "watchdog.child.javaOpts.plan=" + plan,
        "watchdog.child.javaOpts.greeting=${watchdog.test.greeting}",
        ""));
  }

  /**
   * System properties are global to the JVM, so each call replaces the values set by an earlier
   * test.
   */
  private static void setProperties(Path configFile, Path lockFile) throws Exception {
    System.setProperty("watchdog.configFile", configFile.toString());
    System.setProperty("watchdog.checkPeriod", "1");
    System.setProperty("watchdog.lockFile", lockFile.toString());
    System.setProperty("log4j.configurationFile", logConfig());
    System.setProperty("watchdog.test.greeting", "hello");
  }

  private static String logConfig() throws Exception {
    return Paths.get(WatchdogApplicationTest.class.getResource("/log4j2-watchdog-test.xml").toURI())
        .toString();
  }

  private static Thread startWatchdog(Path configFile, Path lockFile) throws Exception {
    setProperties(configFile, lockFile);
    // Daemon thread, so a watchdog that never ends cannot keep the test JVM alive.
    Thread thread = new Thread(() -> WatchdogApplication.main(new String[0]), "watchdog-main");
    thread.setDaemon(true);
    thread.start();
    return thread;
  }

  private static List<String> command(Path configFile, Path lockFile) throws Exception {
    List<String> command = new ArrayList<>();
    // Same Java home and class path as the test, with setProperties' values given as -D options
    // plus the test's java.io.tmpdir.
    command.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
    command.add("-cp");
    command.add(System.getProperty("java.class.path"));
    command.add("-Dwatchdog.configFile=" + configFile);
    command.add("-Djava.io.tmpdir=" + System.getProperty("java.io.tmpdir"));
    command.add("-Dwatchdog.checkPeriod=1");
    command.add("-Dwatchdog.lockFile=" + lockFile);
    command.add("-Dlog4j.configurationFile=" + logConfig());
    command.add("-Dwatchdog.test.greeting=hello");
    command.add(APP);
    return command;
  }

  private static void awaitEnd(Thread watchdog) throws InterruptedException {
    // Waits at most WAIT, then fails if main is still running.
    watchdog.join(WAIT.toMillis());
    assertFalse(watchdog.isAlive(), "watchdog did not end");
  }

  private static void awaitRuns(Path workDir, int count) throws Exception {
    long deadline = System.nanoTime() + WAIT.toNanos();
    while (runs(workDir).size() < count) {
      // Fails once the deadline passes without enough lines in runs.
      assertTrue(System.nanoTime() < deadline, "child did not start");
      Thread.sleep(100);
    }
  }

  private static List<String> runs(Path workDir) throws Exception {
    Path runs = workDir.resolve("runs");
    // A missing runs file means that no child has started yet.
    return Files.exists(runs) ? Files.readAllLines(runs) : List.of();
  }

  private void assertLockFree() throws Exception {
    // tryLock returns null while another process holds the lock. Opening with WRITE alone also
    // requires the file to exist.
    try (FileChannel channel = FileChannel.open(lock, StandardOpenOption.WRITE);
        FileLock fileLock = channel.tryLock()) {
      assertNotNull(fileLock);
    }
  }

  /**
   * Writes a jar holding only TinyChild's class file, read from the test class path, with
   * TinyChild as Main-Class.
   */
  private static Path buildChildJar(Path target) throws Exception {
    Manifest manifest = new Manifest();
    manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
    manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, TinyChild.class.getName());
    // Entry name is the package path with slashes plus .class, which is also the resource name the
    // class loader is asked for.
    String entry = TinyChild.class.getName().replace('.', '/') + ".class";
    try (OutputStream out = Files.newOutputStream(target);
        JarOutputStream jarOut = new JarOutputStream(out, manifest);
        InputStream in = TinyChild.class.getClassLoader().getResourceAsStream(entry)) {
      jarOut.putNextEntry(new JarEntry(entry));
      in.transferTo(jarOut);
      jarOut.closeEntry();
    }
    return target;
  }
}
