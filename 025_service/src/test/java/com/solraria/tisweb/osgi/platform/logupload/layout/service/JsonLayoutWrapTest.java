/*
 * Builds a JsonLayoutWrap, sets static instance information, and serializes one WARN event whose
 * context data also holds instanceId and bundle.name. The output must be one JSON line ending in a
 * newline, carrying message and level. In its contextMap, the static instanceId id-1 must win over
 * the event's from-event, and the event-only bundle.name must stay.
 */
package com.solraria.tisweb.osgi.platform.logupload.layout.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.impl.ContextDataFactory;
import org.apache.logging.log4j.core.impl.Log4jLogEvent;
import org.apache.logging.log4j.message.SimpleMessage;
import org.apache.logging.log4j.util.StringMap;
import org.junit.jupiter.api.Test;

class JsonLayoutWrapTest {

    @Test
    void writesOneCompactJsonLineWithTheInstanceInformation() throws Exception {
        JsonLayoutWrap layout = JsonLayoutWrap.createLayout(null, false, false, false, StandardCharsets.UTF_8);
        // The info is set through a static method, not passed to the layout instance.
        JsonLayoutWrap.updateInstanceInfo(Map.of("hostname", "client-1", "instanceId", "id-1"));
        StringMap context = ContextDataFactory.createContextData();
        context.putValue("instanceId", "from-event");
        context.putValue("bundle.name", "rest");
        LogEvent event = Log4jLogEvent.newBuilder().setLoggerName("test").setLevel(Level.WARN)
                .setMessage(new SimpleMessage("token expired")).setContextData(context).build();

        String line = layout.toSerializable(event);

        assertTrue(line.endsWith("\n"));
        // strip drops the trailing newline before counting, so any inner line break fails the
        // check.
        assertEquals(1, line.strip().lines().count());
        JsonNode json = new ObjectMapper().readTree(line);
        assertEquals("token expired", json.get("message").asText());
        assertEquals("WARN", json.get("level").asText());
        assertEquals("client-1", json.get("contextMap").get("hostname").asText());
        assertEquals("id-1", json.get("contextMap").get("instanceId").asText());
        assertEquals("rest", json.get("contextMap").get("bundle.name").asText());
    }
}
