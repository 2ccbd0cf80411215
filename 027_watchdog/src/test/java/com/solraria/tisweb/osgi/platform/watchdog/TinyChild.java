package com.solraria.tisweb.osgi.platform.watchdog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

/**
 * The program the tests let the watchdog supervise (packed into a jar by the test). Each run appends
 * "run <n> <greeting>" to the file "runs" in its working directory, then follows step n of the
 * system property plan ("sleepMillis:exitCode,..."; the last step repeats).
 */
public final class TinyChild {

  public static void main(String[] args) throws Exception {
    Path runs = Paths.get("runs");
    // The run number is the count of lines already in "runs", so the first run is 0 and the first
    // restart is 1.
    int run = Files.exists(runs) ? Files.readAllLines(runs).size() : 0;
    Files.writeString(runs, "run " + run + " " + System.getProperty("greeting") + "\n",
        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    String[] steps = System.getProperty("plan").split(",");
    // Runs past the end reuse the last step: with plan "0:3,0:0", run 5 sleeps 0 ms and exits with
    // 0.
    String[] step = steps[Math.min(run, steps.length - 1)].split(":");
    Thread.sleep(Long.parseLong(step[0]));
    System.exit(Integer.parseInt(step[1]));
  }
}
