/*
 * Republishes each bound DeclarativeEventHandler as an OSGi EventHandler service wrapped for
 * timing, and withdraws it on unbind. bind registers the wrapper under the handler's topics and
 * stores the registration keyed by the incoming handler's service id. unbind reads the same id
 * from the reference to find and unregister it, so the two calls share the map.
 */
package com.solraria.tisweb.osgi.platform.eventmanager.service;

import com.solraria.tisweb.osgi.platform.eventmanager.api.DeclarativeEventHandler;
import com.solraria.tisweb.osgi.platform.eventmanager.handler.TimeMeasuringEventHandler;

import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.event.EventHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventManagerService {
    private static final Logger log = LoggerFactory.getLogger(EventManagerService.class);
    private final BundleContext bundleContext;
    /**
     * Keys are the original handler's service id, not the id of the wrapper registration.
     */
    private Map<Long, ServiceRegistration<EventHandler>> registeredEventHandlers = new HashMap<>();

    public void bind(DeclarativeEventHandler eventHandler, Map<String, Object> serviceProperties) {
        long serviceId = getServiceId(serviceProperties);
        log.info("Received event handler: {} to register with serviceId: {}", eventHandler, serviceId);
        TimeMeasuringEventHandler wrappedEventHandler = new TimeMeasuringEventHandler(eventHandler);
        ServiceRegistration<EventHandler> registeredService =
                bundleContext.registerService(EventHandler.class, wrappedEventHandler,
                        getEventProperties(eventHandler));
        long registeredServiceId = getServiceId(registeredService);
        // A second bind with the same service id replaces the stored registration.
        registeredEventHandlers.put(serviceId, registeredService);
        log.info("Registered new event handler on topics: {} with serviceId: {}",
                eventHandler.getTopics(), registeredServiceId);
    }

    public void unbind(ServiceReference<DeclarativeEventHandler> reference){
        if(Objects.isNull(reference)){
            log.info("Received null service reference to unregister");
            return;
        }
        long serviceId = getServiceId(reference);
        ServiceRegistration<EventHandler> serviceRegistration = registeredEventHandlers.get(serviceId);
        if(Objects.isNull(serviceRegistration)){
            log.error("Service Registration for given serviceId : {} not found!", serviceId);
            return;
        }
        // Read before unregister, because the registration's reference cannot be queried once it
        // is unregistered.
        long registeredServiceId = getServiceId(serviceRegistration);
        serviceRegistration.unregister();
        registeredEventHandlers.remove(serviceId);
        log.info("Unregistered event handler with serviceId: {}", registeredServiceId);
    }

    private Dictionary<String, List<String>> getEventProperties(DeclarativeEventHandler eventHandler) {
        Dictionary<String, List<String>> properties = new Hashtable<>();
        List<String> topics = eventHandler.getTopics();
        // event.topics is the EventAdmin property that selects which topics are delivered to the
        // registered handler.
        properties.put("event.topics", topics);
        return properties;
    }

    private long getServiceId(ServiceReference<DeclarativeEventHandler> reference) {
        // The cast unboxes a Long; if service.id were absent, unboxing null would throw a
        // NullPointerException.
        return (long) reference.getProperty(Constants.SERVICE_ID);
    }

    private long getServiceId(Map<String, Object> serviceProperties) {
        return (long) serviceProperties.get(Constants.SERVICE_ID);
    }

    private long getServiceId(ServiceRegistration serviceRegistration) {
        return (long)serviceRegistration.getReference().getProperty(Constants.SERVICE_ID);
    }

    public EventManagerService(BundleContext bundleContext) {
        this.bundleContext = bundleContext;
    }
}
