/*
 * Result of a watchdog check; the main loop keeps running while it is CONTINUE.
 */
package com.solraria.tisweb.osgi.platform.watchdog.enums;

public enum WatchdogStatus {
  STOP,
  CONTINUE;
}
