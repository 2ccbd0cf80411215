/*
 * Adapts a DeclarativeEventHandler into a plain OSGi EventHandler that forwards each event to it
 * and logs how many milliseconds the call took, tagged with the event topic.
 */
package com.solraria.tisweb.osgi.platform.eventmanager.handler;

import com.solraria.tisweb.osgi.platform.eventmanager.api.DeclarativeEventHandler;

import org.apache.commons.lang3.time.StopWatch;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimeMeasuringEventHandler implements EventHandler {
    private static final Logger log = LoggerFactory.getLogger(TimeMeasuringEventHandler.class);
    private final DeclarativeEventHandler eventHandler;

    @Override
    public void handleEvent(Event event) {
        StopWatch watch = new StopWatch();
        watch.start();
        try {
            eventHandler.handleEvent(event);
        } finally {
            watch.stop();
            log.info("Event {} handler execution took: {}ms", event.getTopic(), watch.getTime());
        }
    }

    public TimeMeasuringEventHandler(DeclarativeEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }
}
