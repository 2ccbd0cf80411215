/*
 * Tests that a profile update copies only the profile files that differ into etc and skips the run
 * while the update lock is held. It also checks how the scheduler registers the job. setUp builds
 * a fresh home folder for each test. In it, profile.yml names the office profile, and that profile
 * holds two files: changed.cfg, which differs from etc, and same.cfg, which matches etc and has a
 * pinned modification time. The job uses a FileLockUpdatePermissionService on update.lock, and
 * that service shares the test's config.
 */
package com.solraria.tisweb.osgi.dmm.profileupdater;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.solraria.tisweb.osgi.dmm.profileupdater.lock.FileLockUpdatePermissionService;

import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.FileTime;
import java.util.Date;

import org.apache.karaf.scheduler.ScheduleOptions;
import org.apache.karaf.scheduler.Scheduler;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

class ProfileUpdateJobTest {

    /**
     * JUnit makes a new temporary folder for each test, so no test sees files from another.
     */
    @TempDir
    Path home;

    private Path etc;
    private Path lockFile;
    private ProfileUpdateJob job;
    private ProfileUpdaterConfig config;

    @BeforeEach
    void setUp() throws Exception {
        etc = Files.createDirectories(home.resolve("etc"));
        Path profile = Files.createDirectories(home.resolve("profiles/office"));
        // The active profile is named inside this file, and that name picks profiles/office as the
        // source folder.
        Files.writeString(home.resolve("profiles/profile.yml"), "# active profile\n  name: office\n");
        Files.writeString(profile.resolve("changed.cfg"), "value = new\n");
        Files.writeString(profile.resolve("same.cfg"), "value = same\n");
        Files.writeString(etc.resolve("changed.cfg"), "value = old\n");
        Files.writeString(etc.resolve("same.cfg"), "value = same\n");
        // A fixed modification time lets the first test show same.cfg was never rewritten, since
        // any write would change it.
        Files.setLastModifiedTime(etc.resolve("same.cfg"), FileTime.fromMillis(1_000_000_000_000L));
        // Only the path is set here; the lock file does not exist until the lock test or the
        // permission service makes it.
        lockFile = home.resolve("update.lock");

        config = new ProfileUpdaterConfigImpl(0, 0, true, lockFile.toString(),
                home.resolve("profiles").toString(), etc.toString(), home.resolve("profiles/profile.yml").toString());
        Bundle bundle = mock(Bundle.class);
        // The symbolic name and version become part of the scheduled job's name checked below.
        when(bundle.getSymbolicName()).thenReturn("com.solraria.tisweb.osgi.dmm.profileupdater");
        when(bundle.getVersion()).thenReturn(new Version(2, 0, 0));
        job = new ProfileUpdateJob(new FileLockUpdatePermissionService(config), bundle, config);
    }

    @Test
    void aRunCopiesTheChangedProfileFileAndLeavesTheUnchangedOne() throws Exception {
        job.execute(null);

        assertEquals("value = new\n", Files.readString(etc.resolve("changed.cfg")));
        assertEquals(1_000_000_000_000L, Files.getLastModifiedTime(etc.resolve("same.cfg")).toMillis());
    }

    @Test
    void aHeldLockMakesTheRunSkip() throws Exception {
        // The test holds the lock on update.lock for the whole run and releases it when the try
        // block ends.
        try (FileChannel channel = FileChannel.open(lockFile, StandardOpenOption.CREATE, StandardOpenOption.WRITE);
                FileLock held = channel.lock()) {
            job.execute(null);
        }

        // changed.cfg still holds its old text, so the held lock made the run skip the copy.
        assertEquals("value = old\n", Files.readString(etc.resolve("changed.cfg")));
    }

    @Test
    void theSchedulerRepeatsTheNamedJobAtLeastEverySecond() throws Exception {
        Scheduler scheduler = mock(Scheduler.class);
        ScheduleOptions options = mock(ScheduleOptions.class);
        // Only a call with times -1 (no end in Karaf's scheduler) and a 1-second period gets the
        // options mock; any other arguments get null, and the verifications fail.
        when(scheduler.AT(any(Date.class), eq(-1), eq(1L))).thenReturn(options);
        // name() returns the same options so a chained call still reaches schedule.
        when(options.name(any())).thenReturn(options);

        new ProfileUpdaterScheduler(config, scheduler, job).init();

        // Expected name is symbolic name, version and job class name joined by colons, for example
        // "…profileupdater:2.0.0:…ProfileUpdateJob".
        verify(options).name("com.solraria.tisweb.osgi.dmm.profileupdater:2.0.0:" + ProfileUpdateJob.class.getName());
        verify(scheduler).schedule(job, options);
    }
}
