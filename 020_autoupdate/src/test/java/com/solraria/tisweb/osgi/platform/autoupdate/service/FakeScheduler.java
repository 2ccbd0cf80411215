/*
 * Builds a Mockito Karaf Scheduler for concurrency tests. Calling name on the options records the
 * job name, and schedule reads that recorded name and starts a daemon thread that runs the job.
 * Calling unschedule with that name stops the thread. Each scheduler keeps the last recorded name
 * and a concurrent set of unscheduled names. name must therefore be called before schedule, and a
 * second name call before schedule overwrites the first.
 */
package com.solraria.tisweb.osgi.platform.autoupdate.service;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.karaf.scheduler.Job;
import org.apache.karaf.scheduler.JobContext;
import org.apache.karaf.scheduler.ScheduleOptions;
import org.apache.karaf.scheduler.Scheduler;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

/**
 * A Karaf {@link Scheduler} for tests: an EXPR job runs every 20 ms on its own thread until unscheduled.
 */
final class FakeScheduler {

    private FakeScheduler() {
    }

    static Scheduler create() throws Exception {
        Scheduler scheduler = mock(Scheduler.class);
        ScheduleOptions options = mock(ScheduleOptions.class);
        // Holds only the latest name passed to options.name; schedule reads it.
        AtomicReference<String> name = new AtomicReference<>();
        // Concurrent because test threads add names while worker threads check for them.
        Set<String> unscheduled = ConcurrentHashMap.newKeySet();
        // The expression is ignored; every job runs on the fixed 20 ms rhythm.
        when(scheduler.EXPR(anyString())).thenReturn(options);
        when(options.name(anyString())).thenAnswer(inv -> {
            name.set(inv.getArgument(0));
            return options;
        });
        // Answers with Set.add: true the first time a name is unscheduled, false if it already
        // was.
        when(scheduler.unschedule(anyString())).thenAnswer(inv -> unscheduled.add(inv.getArgument(0)));
        doAnswer(inv -> {
            Job job = inv.getArgument(0);
            String jobName = name.get();
            // Removing the name lets a job unscheduled earlier run again when rescheduled.
            unscheduled.remove(jobName);
            JobContext context = mock(JobContext.class);
            when(context.getName()).thenReturn(jobName);
            Thread thread = new Thread(() -> {
                // Checked before each run, so the job runs once at once; after unscheduling, a run
                // in progress finishes and the loop stops at its next check.
                while (!unscheduled.contains(jobName)) {
                    job.execute(context);
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        // An interrupt ends the thread instead of running again.
                        return;
                    }
                }
            });
            // Daemon threads cannot keep the JVM alive after the tests end.
            thread.setDaemon(true);
            thread.start();
            return null;
        }).when(scheduler).schedule(any(Job.class), any(ScheduleOptions.class));
        return scheduler;
    }

    static Bundle bundle() {
        Bundle bundle = mock(Bundle.class);
        when(bundle.getSymbolicName()).thenReturn("com.solraria.tisweb.osgi.platform.autoupdate");
        when(bundle.getVersion()).thenReturn(Version.parseVersion("2.0.0"));
        return bundle;
    }
}
