/*
 * Runs as a Karaf scheduler job that, when updates are enabled, copies the files of the active
 * profile into the config directory. Each run first takes the update permission and holds it until
 * update returns. The run then reads the profile name from the profile file, finds the directory
 * of that name under the profiles directory, and overwrites each same-named config file whose
 * contents differ. Failures are logged rather than thrown, so every run returns normally to the
 * scheduler.
 */
package com.solraria.tisweb.osgi.dmm.profileupdater;

import com.solraria.tisweb.osgi.dmm.profileupdater.exceptions.ProfileUpdaterException;
import com.solraria.tisweb.osgi.dmm.profileupdater.exceptions.UpdatePermissionException;
import com.solraria.tisweb.osgi.dmm.profileupdater.lock.UpdatePermission;
import com.solraria.tisweb.osgi.dmm.profileupdater.lock.UpdatePermissionService;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Optional;
import java.util.StringJoiner;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.io.FileUtils;
import org.apache.karaf.scheduler.Job;
import org.apache.karaf.scheduler.JobContext;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

@Slf4j
public class ProfileUpdateJob implements Job {

    private final UpdatePermissionService updatePermissionService;
    /**
     * Built from the config strings once, in the constructor, and reused on every run.
     */
    private final Path profileFile;
    private final Path profilesDir;
    private final Path configDir;
    private final Bundle bundle;
    private final ProfileUpdaterConfig config;

    public ProfileUpdateJob(UpdatePermissionService updatePermissionService, Bundle bundle, ProfileUpdaterConfig config) {
        this.updatePermissionService = updatePermissionService;
        this.bundle = bundle;
        this.config = config;
        // Paths.get throws InvalidPathException for a malformed path string, so a bad setting
        // fails construction rather than a run.
        this.profilesDir = Paths.get(config.getProfilesDir());
        this.configDir = Paths.get(config.getConfigDir());
        this.profileFile = Paths.get(config.getProfileFile());
    }

    @Override
    public void execute(JobContext context) {
        // Checked on every run as well as when scheduling, so the job does nothing while disabled.
        if (config.isEnabled()) {
            // The permission is not used inside the block, but its scope bounds the lock: close
            // releases it once update returns. UpdatePermission.close throws no checked exception,
            // so only a failed acquire is caught here.
            try (UpdatePermission permission = updatePermissionService.acquirePermission()) {
                update();
            } catch (UpdatePermissionException exc) {
                log.error("Could not acquire permission to update profile.", exc);
            }
        } else {
            log.info("Updates disabled. Skipping...");
        }
    }

    /**
     * Builds the name "symbolicName:version:canonicalClassName", for example
     * "sym:1.0.0:com.solraria.tisweb.osgi.dmm.profileupdater.ProfileUpdateJob". The scheduler
     * schedules and unschedules by this name, so it must not change between those two calls.
     */
    public String getName() {
        Version version = this.bundle.getVersion();
        Class<? extends ProfileUpdateJob> clazz = this.getClass();
        StringJoiner joiner = new StringJoiner(":");
        joiner.add(bundle.getSymbolicName());
        joiner.add(version.toString());
        joiner.add(clazz.getCanonicalName());
        return joiner.toString();
    }

     public void update() {
         log.debug("Profile updater start update.");
         try {
             // An empty result, from an unreadable file or a file with no "name:" line, becomes an
             // exception caught below, so nothing is copied.
             String initialProfile = readInitialProfile().orElseThrow(() -> new ProfileUpdaterException("Cannot read initial profile."));
             compareAndUpdate(initialProfile);
         } catch (ProfileUpdaterException e) {
             log.error("Profile updater exception.", e);
         }
    }

    private Optional<String> readInitialProfile() {
        return readProfile();
    }

    // The profile name is taken from the first line of the form "name: <profile>".
    private Optional<String> parseProfileFile(List<String> profileFileLines) {
        // Example: the line "  name:  prod " is trimmed to "name:  prod", cut after the five
        // characters of "name:" to "  prod", and trimmed again to "prod".
        return profileFileLines.stream()
                .map(String::trim)
                .filter(l -> l.startsWith("name:"))
                .map(l -> l.substring(5))
                .map(String::trim)
                .findAny();
    }

    private Optional<String> readProfile() {
        try {
            // An IOException is logged and yields an empty result, so the caller sees it the same
            // way as a missing name.
            return parseProfileFile(Files.readAllLines(profileFile));
        } catch (IOException e) {
            log.error("Cannot read profile file.", e);
            return Optional.empty();
        }
    }

    private void compareAndUpdate(File sourceFile, File destFile) {
        try {
            // Identical contents end the call without writing, so unchanged config files are never
            // rewritten.
            if (FileUtils.contentEquals(sourceFile, destFile)) {
                return;
            } else if (sourceFile.exists()) {
                log.info("Update config file. Copy: " + sourceFile.getAbsolutePath() + " to " + destFile.getAbsolutePath());
                FileUtils.copyFile(sourceFile, destFile);
            }
        } catch (IOException e) {
            log.error("Cannot read profile file.", e);
        }
    }

    // Copies every file of the profile directory over the config file of the same name when their contents differ.
    private void compareAndUpdate(String profileName) {
        // The profile name is used directly as a child path of the profiles directory.
        File profileDir = new File(profilesDir.toFile(), profileName);

        // A missing profile directory ends the run quietly, with no log entry.
        if (!profileDir.isDirectory()) {
            return;
        }

        // Only the directory's direct entries are visited, and each is matched to the config file
        // with the same name.
        for (File profileConfigFile : profileDir.listFiles()) {
            File etcConfigFile = new File(configDir.toFile(), profileConfigFile.getName());
            compareAndUpdate(profileConfigFile, etcConfigFile);
        }

        log.debug("Profile directory found and updated.");
    }
}
