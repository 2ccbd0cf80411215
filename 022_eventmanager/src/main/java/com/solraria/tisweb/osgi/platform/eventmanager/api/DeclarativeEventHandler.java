/*
 * Contract for handlers that name their OSGi event topics and consume matching events.
 */
package com.solraria.tisweb.osgi.platform.eventmanager.api;

import java.util.List;

import org.osgi.service.event.Event;

public interface DeclarativeEventHandler {
    void handleEvent(Event event);

    List<String> getTopics();
}
