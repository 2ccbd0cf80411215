/*
 * Adds the child's working directory and -D JVM options to the source path.
 */
package com.solraria.tisweb.osgi.platform.watchdog.config;

import java.io.File;
import java.util.List;

public interface ProcessStartupConfigService extends JarSourceConfigService {
  File getWorkDir();

  List<String> getJavaOpts();
}
