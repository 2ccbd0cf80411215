/*
 * Exposes the permission acquisition schedule and lock file location as strings.
 */
package com.solraria.tisweb.osgi.platform.autoupdate.config;

public interface PermissionConfig {

    String getPermissionAcquisitionSchedule();

    String getLockFileLocation();
}
