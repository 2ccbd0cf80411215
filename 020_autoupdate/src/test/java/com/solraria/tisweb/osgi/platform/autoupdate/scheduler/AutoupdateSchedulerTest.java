/*
 * Tests AutoupdateScheduler and UpdateJob with a mocked Karaf Scheduler. Config's first two
 * numbers are the start delay in seconds and the period in minutes, and the boolean turns updates
 * on or off. When enabled, init schedules the job with AT(start date, -1, period in seconds),
 * named from the bundle's name and version and the job class. Running the job calls both update
 * steps. When disabled, neither init nor execute touches the scheduler or the update service.
 */
package com.solraria.tisweb.osgi.platform.autoupdate.scheduler;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoInteractions;
import static org.mockito.Mockito.when;

import com.solraria.tisweb.osgi.platform.autoupdate.UpdateService;
import com.solraria.tisweb.osgi.platform.autoupdate.config.Config;

import java.util.Date;

import org.apache.karaf.scheduler.ScheduleOptions;
import org.apache.karaf.scheduler.Scheduler;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

class AutoupdateSchedulerTest {

    /**
     * Symbolic name, version and job class joined by colons; it must match what bundle() below
     * returns.
     */
    private static final String JOB_NAME =
            "com.solraria.tisweb.osgi.platform.autoupdate:2.0.0:" + UpdateJob.class.getCanonicalName();

    private final Scheduler scheduler = mock(Scheduler.class);
    private final UpdateService updateService = mock(UpdateService.class);

    @Test
    void enabledUpdatesRunAfterTheDelayAndThenEveryPeriod() throws Exception {
        ScheduleOptions options = mock(ScheduleOptions.class);
        // In Karaf's scheduler -1 times repeats without end; 30 minutes is passed as 1800 seconds.
        when(scheduler.AT(any(Date.class), eq(-1), eq(30L * 60))).thenReturn(options);
        // Returning the same options lets the chained name call work.
        when(options.name(anyString())).thenReturn(options);
        Config config = new Config(45, 30, true, "0/5 * * * * ?", "autoupdate.lock");
        UpdateJob job = new UpdateJob(bundle(), config, updateService);
        // Taken before init, so the start date must fall 45 to 46 seconds later, leaving one
        // second for the test to run.
        long before = System.currentTimeMillis();

        new AutoupdateScheduler(config, scheduler, job).init();

        ArgumentCaptor<Date> first = ArgumentCaptor.forClass(Date.class);
        verify(scheduler).AT(first.capture(), eq(-1), eq(30L * 60));
        assertTrue(first.getValue().getTime() >= before + 45_000 && first.getValue().getTime() <= before + 46_000);
        verify(options).name(JOB_NAME);
        verify(scheduler).schedule(job, options);

        // A null context is enough; the job must still remove outdated features and update.
        job.execute(null);
        verify(updateService).removeOutdatedFeatures();
        verify(updateService).updateFeatures();
    }

    @Test
    void nonPositiveDelayAndPeriodFallBackToTwoMinutesAndNinetyMinutes() throws Exception {
        ScheduleOptions options = mock(ScheduleOptions.class);
        when(scheduler.AT(any(Date.class), eq(-1), eq(90L * 60))).thenReturn(options);
        when(options.name(anyString())).thenReturn(options);
        // A delay of 0 becomes 120 seconds and a period of -1 becomes 90 minutes, 5400 seconds.
        Config config = new Config(0, -1, true, "0/5 * * * * ?", "autoupdate.lock");
        long before = System.currentTimeMillis();

        new AutoupdateScheduler(config, scheduler, new UpdateJob(bundle(), config, updateService)).init();

        ArgumentCaptor<Date> first = ArgumentCaptor.forClass(Date.class);
        verify(scheduler).AT(first.capture(), eq(-1), eq(90L * 60));
        assertTrue(first.getValue().getTime() >= before + 120_000 && first.getValue().getTime() <= before + 121_000);
    }

    @Test
    void disabledUpdatesAreNeitherScheduledNorRun() {
        Config config = new Config(45, 30, false, "0/5 * * * * ?", "autoupdate.lock");
        UpdateJob job = new UpdateJob(bundle(), config, updateService);

        new AutoupdateScheduler(config, scheduler, job).init();
        job.execute(null);

        // Even a direct execute does nothing when updates are disabled.
        verifyNoInteractions(scheduler, updateService);
    }

    private static Bundle bundle() {
        Bundle bundle = mock(Bundle.class);
        when(bundle.getSymbolicName()).thenReturn("com.solraria.tisweb.osgi.platform.autoupdate");
        when(bundle.getVersion()).thenReturn(Version.parseVersion("2.0.0"));
        return bundle;
    }
}
