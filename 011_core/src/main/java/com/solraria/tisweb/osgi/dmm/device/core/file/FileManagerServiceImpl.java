/*
 * Keeps a time-limited mapping from tachograph file ids to file paths, recording with each entry
 * the time it was added. Both lookup and registration run cleanup, which drops entries older than
 * the configured delay. Once that delay has passed, an id no longer resolves, even if the file
 * still exists.
 */
package com.solraria.tisweb.osgi.dmm.device.core.file;

import com.solraria.tisweb.osgi.dmm.device.api.file.TachographFile;

import java.nio.file.Path;
import java.util.Dictionary;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.extern.slf4j.Slf4j;

import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;

@Slf4j
public class FileManagerServiceImpl implements FileManagerService {

    private final Map<String, Path> pathMap = new ConcurrentHashMap<>();
    /**
     * Not thread-safe by itself, so every access is made while synchronized on this map.
     */
    private final Map<String, Long> pathAdditionTimeMap = new LinkedHashMap<>();
    private final long deleteDelay;
    /**
     * Nine hours in milliseconds, 32,400,000, used when the configured delay cannot be read.
     */
    private static final Long DELETE_DELAY_MILLISECONDS = 9 * 60 * 60 * 1000L;
    private static final String DELETE_CACHE_DELAY_KEY = "file.upload.id.cache.delay";
    private static final String CONFIG = "com.solraria.tisweb.osgi.dmm.dmmhttpserver";

    public FileManagerServiceImpl(ConfigurationAdmin configurationAdmin) {
        this.deleteDelay = fetchDeleteCacheDelay(configurationAdmin);
    }

    public Path getFilePath(String identifier) {
        cleanup();
        return pathMap.get(identifier);
    }

    public void addToPathMap(TachographFile tachographFile) {
        String id = tachographFile.getId();
        pathMap.put(id, tachographFile.getFile().toPath());
        synchronized (pathAdditionTimeMap) {
            // Removing before putting moves a re-added id to the end of the insertion order. A
            // plain put would leave a fresh timestamp ahead of older ones and stop cleanup too
            // early.
            pathAdditionTimeMap.remove(id);
            pathAdditionTimeMap.put(id, System.currentTimeMillis());
        }
        cleanup();
    }

    private void cleanup() {
        synchronized (pathAdditionTimeMap) {
            // entries are kept in addition order, so the first non-expired one ends the scan
            Iterator<Map.Entry<String, Long>> it = pathAdditionTimeMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Long> entry = it.next();
                // Example: with a delay of 1000 ms, an entry added at 5000 is kept at time 6000,
                // since 5000 >= 5000, but removed at 6001.
                if (entry.getValue() >= System.currentTimeMillis() - deleteDelay) {
                    break;
                }
                pathMap.remove(entry.getKey());
                it.remove();
            }
        }
    }

    private long fetchDeleteCacheDelay(ConfigurationAdmin configurationAdmin) {
        try {
            Configuration configuration = configurationAdmin.getConfiguration(CONFIG);
            Dictionary<String, Object> properties = configuration.getProperties();
            // A null property dictionary or a missing key throws here and falls back to the
            // default. The value is taken as milliseconds, and one that does not parse as an int
            // also falls back.
            String value = properties.get(DELETE_CACHE_DELAY_KEY).toString();

            return Integer.parseInt(value);
        } catch (Exception e) {
            log.warn("Could not fetch cache delay from config. Fallback to default");
            return DELETE_DELAY_MILLISECONDS;
        }
    }
}
