package com.solraria.tisweb.osgi.platform.watchdog.config;

/**
 * config files may change dynamically so for every watchdog run we need to make sure it didn't
 * change and if it did we need to react
 */
public interface ConfigUpdatesService {
  /**
   * True once for each detected change of the config file.
   */
  boolean wasConfigUpdated();
}
