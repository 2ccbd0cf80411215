/*
 * Points the Log4j2 context at the file named by the log4j.configurationFile system property. It
 * reports success only if that file exists. After one success, later calls return true without
 * reloading. Any exception, such as a missing property, yields false, so the next call tries
 * again.
 */
package com.solraria.tisweb.osgi.platform.watchdog.config;

import static com.solraria.tisweb.osgi.platform.watchdog.config.PropertyName.LOG_CONFIG_PATH;

import java.io.File;

import lombok.extern.slf4j.Slf4j;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;

@Slf4j
public class LogConfigService {

  private boolean hasLoaded = false;

  public boolean loadConfig() {
    if (hasLoaded) return true;

    try {
      final boolean loadedCustomConfig = loadCustomConfigOrDefault();
      if (!loadedCustomConfig) return false;
      hasLoaded = true;

      log.info("Log config has loaded successfully.");
      log.info("Log config path: {}", System.getProperty(LOG_CONFIG_PATH.getName()));
      return true;
    } catch (Exception exception) {
      return false;
    }
  }

  private boolean loadCustomConfigOrDefault() {
    LoggerContext context = (LoggerContext) LogManager.getContext(false);
    File file = new File(System.getProperty(LOG_CONFIG_PATH.getName()));
    // The location is set even when the file is missing; only the return value reflects its
    // absence.
    context.setConfigLocation(file.toURI());
    if (!file.exists()) log.error("Config file does not exists");
    return file.exists();
  }
}
