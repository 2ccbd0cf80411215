/*
 * Settings read by the scheduler, the update job and the file-lock permission service.
 */
package com.solraria.tisweb.osgi.dmm.profileupdater;

public interface ProfileUpdaterConfig {
    long getStartupDelayInSeconds();
    int getPeriod();
    boolean isEnabled();
    String getProfilesDir();
    String getConfigDir();
    String getProfileFile();
    String getLockFileLocation();
}
