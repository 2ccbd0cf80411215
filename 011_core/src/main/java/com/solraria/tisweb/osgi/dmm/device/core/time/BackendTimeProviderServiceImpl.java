/*
 * Serves the current time from a backend TimeChecker OSGi service, caching the last backend
 * instant together with the System.nanoTime reading taken when it arrived and extrapolating from
 * that pair until a validity window runs out. getNow answers from the cache and falls through to
 * getTimeFromBackend on expiry, which looks up the service, parses its ISO-8601 text and stores
 * the result under the object lock. The window is read once from ConfigurationAdmin in the
 * constructor, with ten minutes as fallback.
 */
package com.solraria.tisweb.osgi.dmm.device.core.time;

import com.solraria.tisweb.osgi.dmm.device.api.time.BackendTimeProviderService;
import com.solraria.tisweb.osgi.dmm.device.api.time.CurrentInstantTime;
import com.solraria.tisweb.osgi.dmm.device.api.time.TimeChecker;

import java.time.Duration;
import java.time.Instant;
import java.util.Dictionary;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import lombok.extern.slf4j.Slf4j;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;

@Slf4j
public class BackendTimeProviderServiceImpl implements BackendTimeProviderService {

    /**
     * Fallback window of 600,000,000,000 ns, used whenever the configured value cannot be read.
     */
    private final long SERVER_TIME_VALIDITY = 10 * Duration.ofMinutes(1).toNanos();
    private final static String SERVER_TIME_VALIDITY_KEY = "server.time.update.delay";
    private final static String CONFIG = "com.solraria.tisweb.osgi.dmm.dmmhttpserver";
    private final BundleContext bundleContext;

    /**
     * In nanoseconds, compared against System.nanoTime differences; the configured value is in
     * milliseconds, like the other delays of this PID.
     */
    private final long serverTimeValidity;

    private long lastCheckTime;
    /**
     * Empty until a fetch succeeds; an empty fetch stores empty again, so every following getNow
     * queries the backend until one succeeds.
     */
    private Optional<Instant> lastServerTime = Optional.empty();

    public BackendTimeProviderServiceImpl(BundleContext bundleContext, ConfigurationAdmin configurationAdmin){
        this.bundleContext = bundleContext;

        serverTimeValidity = fetchServerTimeValidity(configurationAdmin);
    }

    @Override
    public Instant getNow() {
        long currentTime = System.nanoTime();
        // Example: with a 600 s window and a fetch 120 s ago, returns the cached instant plus 120
        // s; at 600 s or later the filter fails, the backend is asked, and an empty answer throws
        // BackendTimeNotAvailableException.
        return lastServerTime.filter(t -> lastCheckTime + serverTimeValidity > currentTime)
                .map(t -> t.plusNanos(currentTime - lastCheckTime))
                .orElseGet(() -> getTimeFromBackend().orElseThrow(BackendTimeNotAvailableException::new));
    }

    private Optional<Instant> getTimeFromBackend() {
        Optional<Instant> result = getTime()
                .map(CurrentInstantTime::getActualTime)
                .map(Instant::parse);
        synchronized (this) {
            lastServerTime = result;
            // Stamped after the backend call returns, so extrapolation starts from the moment the
            // answer was received.
            lastCheckTime = System.nanoTime();
        }
        return result;
    }

    private Optional<CurrentInstantTime> getTime(){
        ServiceReference<TimeChecker> reference = null;
        try {
            reference = bundleContext.getServiceReference(TimeChecker.class);
            if (reference == null) {
                log.error("No service of type {} registered in OSGi context.", TimeChecker.class);
                return Optional.empty();
            } else {
                TimeChecker service = bundleContext.getService(reference);
                if (service == null) {
                    log.error("Failed to obtain the service for reference {} of type {} from OSGi context.", reference, TimeChecker.class);
                    return Optional.empty();
                } else {
                    final Optional<CurrentInstantTime> result = service.getTime();
                    log.info("Retrieved time from TimeChecker {}", result.isPresent());
                    return result;
                }
            }
        } finally {
            // Releasing in finally balances the getService call on every path, including
            // exceptions thrown by the TimeChecker.
            if (reference != null) {
                bundleContext.ungetService(reference);
            }
        }
    }

    /**
     * Any failure lands in the catch and yields the default: no configuration, null properties,
     * missing key, or text that is not an int.
     */
    private long fetchServerTimeValidity(ConfigurationAdmin cm) {
        long validity;
	    try {
           Configuration c = cm.getConfiguration(CONFIG);
           Dictionary<String, Object> props = c.getProperties();
           String validityAsString = props.get(SERVER_TIME_VALIDITY_KEY).toString();

           // Example: "30000" ms becomes 30,000,000,000 ns.
           validity = TimeUnit.MILLISECONDS.toNanos(Integer.parseInt(validityAsString));
        } catch (Exception e){
            log.warn("Could not fetch cache delay from config. Fallback to default");
            return SERVER_TIME_VALIDITY;
        }

        return validity;
    }

}
