/*
 * Reads a properties file at configPath and serves the source path, the work directory and the
 * child JVM options. Every getter reloads and re-substitutes the file, so edits take effect on the
 * next call without caching. wasConfigUpdated detects edits separately by comparing the file's
 * modification time with the last time it saw.
 */
package com.solraria.tisweb.osgi.platform.watchdog.config;

import static org.slf4j.LoggerFactory.getLogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.time.Instant;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringSubstitutor;
import org.apache.commons.text.lookup.StringLookupFactory;
import org.slf4j.Logger;

@RequiredArgsConstructor
public class ConfigService implements ProcessStartupConfigService, ConfigUpdatesService {

  private static final Logger log = getLogger(ConfigService.class);

  private static final String JAVA_OPT_PREFIX = "watchdog.child.javaOpts.";

  private final Path configPath;
  /**
   * Instant.MIN makes the first successful wasConfigUpdated call report true.
   */
  private Instant lastModified = Instant.MIN;

  @Override
  public boolean wasConfigUpdated() {
    try {
      FileTime fileTime = Files.getLastModifiedTime(configPath);
      Instant lastModifiedOnDisk = fileTime.toInstant();
      boolean wasUpdated = lastModified.isBefore(lastModifiedOnDisk);

      // The disk time is always stored, so a timestamp that moves backwards is not reported as an
      // update.
      lastModified = lastModifiedOnDisk;

      return wasUpdated;
    } catch (IOException exc) {
      String message = String.format("Cannot access config file %s modification time.", configPath);
      log.error(message, exc);
    }
    // On an IO failure the call reports no update and keeps the previous timestamp.
    return false;
  }

  @Override
  public Path getSourcePath() {
    Properties properties = loadProperties();
    String sourcePath = properties.getProperty(PropertyName.SOURCE_PATH.getName());

    // A missing key gives null here, and Paths.get then throws a NullPointerException.
    return Paths.get(sourcePath);
  }

  @Override
  public File getWorkDir() {
    Properties properties = loadProperties();
    String workDir = properties.getProperty(PropertyName.WORK_DIR.getName());

    return new File(workDir);
  }

  @Override
  public List<String> getJavaOpts() {
    Properties properties = loadProperties();

    // Each key with the prefix becomes a -D option, e.g. watchdog.child.javaOpts.app.mode=prod
    // gives "-Dapp.mode=prod"; order follows Properties iteration, not file order.
    return properties
        .entrySet()
        .stream()
        .filter(e -> StringUtils.startsWith((String) e.getKey(), JAVA_OPT_PREFIX))
        .map(e -> javaOptionFor(e.getKey(), e.getValue()))
        .collect(Collectors.toList());
  }

  private Properties loadProperties() {
    Properties props = new Properties();
    try (InputStream input = Files.newInputStream(configPath)) {
      props.load(input);
    } catch (IOException exc) {
      String message = String.format("Cannot load properties from %s.", configPath);
      // Unlike wasConfigUpdated, an unreadable file is fatal to the caller.
      throw new IllegalStateException(message, exc);
    }

    return substituteProperties(props);
  }

  private String javaOptionFor(Object prop, Object value) {
    String trimmedProp = StringUtils.substring(prop.toString(), JAVA_OPT_PREFIX.length());
    return "-D" + trimmedProp + "=" + value;
  }

  private Properties substituteProperties(Properties rawProps) {
    Properties props = new Properties();

    StringSubstitutor substitutor =
        new StringSubstitutor(StringLookupFactory.INSTANCE.systemPropertyStringLookup());

    rawProps.forEach(
        (prop, value) -> {
          // Values go through toString; placeholders whose system property is unset are left
          // unchanged.
          props.setProperty(prop.toString(), substitutor.replace(value));
        });

    return props;
  }
}
