/*
 * Builds a mocked ConfigurationAdmin that returns one shared Configuration for every PID, whose
 * properties are the given pairs. Any service reading any PID therefore sees the same values.
 * Arguments alternate key and value. The loop bound ignores an odd last argument, and no arguments
 * give an empty table.
 */
package com.solraria.tisweb.osgi.dmm.device.core;

import java.io.IOException;
import java.util.Hashtable;

import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;

import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

/** A ConfigurationAdmin mock whose every PID holds the given key/value pairs. */
public final class Configs {

    private Configs() {
    }

    public static ConfigurationAdmin with(String... keyValues) throws IOException {
        Hashtable<String, Object> properties = new Hashtable<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            properties.put(keyValues[i], keyValues[i + 1]);
        }
        Configuration configuration = mock(Configuration.class);
        when(configuration.getProperties()).thenReturn(properties);
        ConfigurationAdmin configurationAdmin = mock(ConfigurationAdmin.class);
        // anyString matches every PID, so the PID a service asks for makes no difference.
        when(configurationAdmin.getConfiguration(anyString())).thenReturn(configuration);
        return configurationAdmin;
    }
}
