/*
 * Supplies the configured source path, which ConfigService reads from its properties file.
 */
package com.solraria.tisweb.osgi.platform.watchdog.config;

import java.nio.file.Path;

public interface JarSourceConfigService {
  Path getSourcePath();
}
