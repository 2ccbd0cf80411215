/*
 * Keys the watchdog reads. WORK_DIR and SOURCE_PATH come from the config file; the others come
 * from system properties.
 */
package com.solraria.tisweb.osgi.platform.watchdog.config;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public enum PropertyName {
  CONFIG_FILE("watchdog.configFile"),
  CHECK_PERIOD("watchdog.checkPeriod"),
  WORK_DIR("watchdog.workDir"),
  SOURCE_PATH("watchdog.sourcePath"),
  LOG_CONFIG_PATH("log4j.configurationFile"),
  LOCK_FILE("watchdog.lockFile");

  private final String name;
}
