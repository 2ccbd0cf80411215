/*
 * Checks EventManagerService's bind and unbind against a mocked BundleContext. bind must register
 * an EventHandler whose event.topics property is the declarative handler's topic list. That
 * handler must be a TimeMeasuringEventHandler that forwards events to the declarative one. unbind
 * receives only a reference carrying the same service id as the bind properties, and must
 * unregister that registration.
 */
package com.solraria.tisweb.osgi.platform.eventmanager.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.solraria.tisweb.osgi.platform.eventmanager.api.DeclarativeEventHandler;
import com.solraria.tisweb.osgi.platform.eventmanager.handler.TimeMeasuringEventHandler;

import java.util.Dictionary;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;

class EventManagerServiceTest {

    @Test
    @SuppressWarnings("unchecked")
    void bindRegistersAnEventHandlerOnTheHandlersTopicsAndUnbindUnregistersIt() {
        BundleContext context = mock(BundleContext.class);
        ServiceRegistration<EventHandler> registration = mock(ServiceRegistration.class);
        ServiceReference<EventHandler> registeredReference = mock(ServiceReference.class);
        when(registration.getReference()).thenReturn(registeredReference);
        // The registration's own service id 99 differs from the handler's id 7, so unbind has to
        // match on the handler's id.
        when(registeredReference.getProperty(Constants.SERVICE_ID)).thenReturn(99L);
        when(context.registerService(eq(EventHandler.class), any(EventHandler.class), any(Dictionary.class)))
                .thenReturn(registration);
        DeclarativeEventHandler handler = mock(DeclarativeEventHandler.class);
        when(handler.getTopics()).thenReturn(List.of("rtm/card/inserted", "rtm/card/removed"));

        EventManagerService service = new EventManagerService(context);
        // The bind properties carry service id 7, which is the only link to the later unbind.
        service.bind(handler, Map.of(Constants.SERVICE_ID, 7L));

        // Captors take the wrapper object and the properties dictionary that the service built.
        ArgumentCaptor<EventHandler> wrapped = ArgumentCaptor.forClass(EventHandler.class);
        ArgumentCaptor<Dictionary<String, Object>> properties = ArgumentCaptor.forClass(Dictionary.class);
        verify(context).registerService(eq(EventHandler.class), wrapped.capture(), properties.capture());
        assertEquals(List.of("rtm/card/inserted", "rtm/card/removed"), properties.getValue().get("event.topics"));
        Event event = new Event("rtm/card/inserted", Map.of());
        // Calling the wrapper must pass the same event object on to the mocked handler.
        wrapped.getValue().handleEvent(event);
        verify(handler).handleEvent(event);
        assertEquals(TimeMeasuringEventHandler.class, wrapped.getValue().getClass());

        ServiceReference<DeclarativeEventHandler> handlerReference = mock(ServiceReference.class);
        // The reference returns id 7 for SERVICE_ID, matching the earlier bind.
        when(handlerReference.getProperty(Constants.SERVICE_ID)).thenReturn(7L);
        service.unbind(handlerReference);
        verify(registration).unregister();
    }
}
