/*
 * Immutable holder for the startup delay, update period, enabled flag, permission schedule and
 * lock file location, exposed through both config interfaces.
 */
package com.solraria.tisweb.osgi.platform.autoupdate.config;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class Config implements UpdateConfig, PermissionConfig {

    private final int startupDelayInSeconds;
    private final int updatePeriodInMinutes;
    private final boolean enabled;
    private final String permissionAcquisitionSchedule;
    private final String lockFileLocation;

}
