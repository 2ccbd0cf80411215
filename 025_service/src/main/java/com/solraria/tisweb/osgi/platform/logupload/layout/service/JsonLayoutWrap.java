/*
 * Log4j layout plugin that writes each log event as one compact JSON line, adding the entries of a
 * static, shared key-value map to the event's context data. updateInstanceInfo fills that map;
 * each call to toSerializable copies the event's context data, adds the shared entries, rebuilds
 * the event around the merged map and hands it to a JsonLayout.
 */
package com.solraria.tisweb.osgi.platform.logupload.layout.service;

import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.StringLayout;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginConfiguration;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;
import org.apache.logging.log4j.core.impl.ContextDataFactory;
import org.apache.logging.log4j.core.impl.Log4jLogEvent;
import org.apache.logging.log4j.core.layout.AbstractStringLayout;
import org.apache.logging.log4j.core.layout.Encoder;
import org.apache.logging.log4j.core.layout.JsonLayout;
import org.apache.logging.log4j.util.ReadOnlyStringMap;
import org.apache.logging.log4j.util.StringMap;

@Plugin(name = "JsonLayoutWrap", category = "Core", elementType = "layout", printObject = true)
public class JsonLayoutWrap extends AbstractStringLayout implements Layout<String>, Encoder<LogEvent>, StringLayout {

   /**
    * Shared by every instance of this layout and read on each serialized event, so updates show up
    * in later log lines without reconfiguring Log4j.
    */
   private static final ConcurrentMap<String, String> INSTANCE_INFO = new ConcurrentHashMap<>();

   private JsonLayoutWrap(boolean properties, boolean compact, boolean eventEol, Charset charset) {
      super(charset);
   }

   /**
    * Replaces the whole map, so keys missing from the new map are dropped; a null argument throws
    * after the old entries are already cleared.
    */
   public static void updateInstanceInfo(Map<String, String> freshInstanceInfo) {
      INSTANCE_INFO.clear();
      INSTANCE_INFO.putAll(freshInstanceInfo);
   }

   @PluginFactory
   public static JsonLayoutWrap createLayout(@PluginConfiguration final Configuration config,
         @PluginAttribute("compact") boolean compact, @PluginAttribute("properties") boolean properties,
         @PluginAttribute("eventEol") boolean eventEol,
         @PluginAttribute(value = "charset", defaultString = "UTF-8") Charset charset) {
      return new JsonLayoutWrap(properties, compact, eventEol, charset);
   }

   @Override
   public String toSerializable(LogEvent event) {
      // Properties must be enabled so that JsonLayout writes the context data, including the
      // merged instance entries.
      JsonLayout jsonLayout = JsonLayout.newBuilder().setEventEol(true).setCompact(true).setProperties(true).build();
      StringMap contextData = addContextDataFromProviders(event.getContextData());
      LogEvent logEvent = createLogEventWithNewContextData(event, contextData);
      return jsonLayout.toSerializable(logEvent);
   }

   /**
    * The incoming event's context is a ReadOnlyStringMap, so a new event is built that copies the
    * listed fields and carries the merged map.
    */
   private LogEvent createLogEventWithNewContextData(LogEvent event, StringMap contextData) {
      return Log4jLogEvent.newBuilder().setTimeMillis(event.getTimeMillis()).setThrown(event.getThrown())
            .setThreadName(event.getThreadName()).setLevel(event.getLevel()).setLoggerName(event.getLoggerName())
            .setLoggerFqcn(event.getLoggerFqcn()).setEndOfBatch(event.isEndOfBatch()).setMessage(event.getMessage())
            .setContextData(contextData).setThreadId(event.getThreadId())
            .setThreadPriority(event.getThreadPriority()).build();
   }

   private StringMap addContextDataFromProviders(ReadOnlyStringMap originalContextData) {
      StringMap contextData = ContextDataFactory.createContextData();
      originalContextData.forEach((key, value) -> contextData.putValue(key, value));
      // Runs after the event's own entries, so a shared key wins: event host=a and shared host=b
      // produce host=b.
      INSTANCE_INFO.forEach(contextData::putValue);
      return contextData;
   }

}
