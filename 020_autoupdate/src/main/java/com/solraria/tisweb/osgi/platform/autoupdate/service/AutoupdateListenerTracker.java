/*
 * Holds registered AutoupdateListener instances with their service properties and calls them at
 * the start and end of an update. Start calls follow ascending startOrder and end calls follow
 * ascending endOrder. Both values are read from the properties and default to 0 when absent or not
 * a Long or Integer. All public methods synchronize on the tracker, so a registration change
 * cannot interleave with a notification pass. Each listener call is wrapped so that one listener's
 * exception does not stop the others.
 */
package com.solraria.tisweb.osgi.platform.autoupdate.service;

import com.solraria.tisweb.osgi.platform.autoupdate.api.AutoupdateListener;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Value;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@NoArgsConstructor
public class AutoupdateListenerTracker {

    /**
     * Ascending order. Stream.sorted is stable on the ordered list stream, so ties keep their
     * registration order.
     */
    private static final Comparator<ListenerWithProperties> START_ORDER =
            Comparator.comparingLong(ListenerWithProperties::getStartOrder);
    private static final Comparator<ListenerWithProperties> END_ORDER =
            Comparator.comparing(ListenerWithProperties::getEndOrder);

    /**
     * Guarded by the tracker's monitor; every access happens inside a synchronized method.
     */
    private final List<ListenerWithProperties> listeners = new ArrayList<>();
    /**
     * Built once per instance. An Exception from a listener is logged, and the remaining listeners
     * are still called.
     */
    private final Consumer<AutoupdateListener> onStart = protectConsumer(AutoupdateListener::onUpdateStart);
    private final Consumer<AutoupdateListener> onEnd = protectConsumer(AutoupdateListener::onUpdateEnd);

    public synchronized void addListener(AutoupdateListener listener, Map properties) {
        log.info("Registering {} with properties {}.", listener, properties);
        ListenerWithProperties withProperties = ListenerWithProperties.of(listener, properties);
        // Entries are not deduplicated, so registering the same listener twice makes it get
        // notified twice.
        listeners.add(withProperties);
    }

    public synchronized void removeListener(AutoupdateListener listener) {
        log.info("Unregistering {}.", listener);
        // Removes every entry for this listener, including duplicates, by equals rather than
        // identity.
        listeners.removeIf(present -> Objects.equals(present.getListener(), listener));
    }

    public synchronized void notifyOfStart() {
        if (listeners.isEmpty()) {
            log.info("No listeners registered. None will be notified of update start.");
            return;
        }

        log.info("Notifying {} listeneres of update start.", listeners.size());
        listeners.stream()
                .sorted(START_ORDER)
                .map(ListenerWithProperties::getListener)
                .forEach(onStart);
    }

    public synchronized void notifyOfEnd() {
        if (listeners.isEmpty()) {
            log.info("No listeners registered. None will be notified of update end.");
            return;
        }

        log.info("Notifying {} listeneres of update end.", listeners.size());
        listeners.stream()
                .sorted(END_ORDER)
                .map(ListenerWithProperties::getListener)
                .forEach(onEnd);
    }

    private Consumer<AutoupdateListener> protectConsumer(Consumer<AutoupdateListener> method) {
        return listener -> {
            try {
                method.accept(listener);
            } catch (Exception exc) {
                log.error("Unexpected error from autoupdate listener.", exc);
            }
        };
    }

    @Value
    @AllArgsConstructor(staticName = "of")
    private static class ListenerWithProperties {

        /**
         * Keys looked up in the registration properties; they are distinct from the outer
         * comparators of the same name.
         */
        private static final String START_ORDER = "startOrder";
        private static final String END_ORDER = "endOrder";

        @NonNull
        AutoupdateListener listener;

        @NonNull
        Map properties;

        long getStartOrder() {
            return getLongProperty(START_ORDER);
        }

        long getEndOrder() {
            return getLongProperty(END_ORDER);
        }

        /**
         * Missing or unsupported values count as 0. For example, an Integer 5 gives 5L, while a
         * String "5" gives 0 and logs at debug level.
         */
        private long getLongProperty(String key) {
            Object value = properties.get(key);
            if (value == null)
                return 0;
            if (value instanceof Long)
                return ((Long)value);
            if (value instanceof Integer)
                return ((Integer)value).longValue();

            log.debug("Unexpected {} property for {}. Falling back to {}.", key, this, 0);
            return 0;
        }
    }

}
