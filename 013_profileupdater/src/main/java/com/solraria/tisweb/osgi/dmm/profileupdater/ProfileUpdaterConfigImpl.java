/*
 * Fixed holder for the updater settings, with getters generated by Lombok.
 */
package com.solraria.tisweb.osgi.dmm.profileupdater;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The generated constructor takes the arguments in field order, which differs from the order of
 * the interface getters.
 */
@AllArgsConstructor
public class ProfileUpdaterConfigImpl implements ProfileUpdaterConfig {
    @Getter private long startupDelayInSeconds;
    @Getter private int period;
    @Getter private boolean enabled;
    @Getter private String lockFileLocation;
    @Getter private String profilesDir;
    @Getter private String configDir;
    @Getter private String profileFile;
}
