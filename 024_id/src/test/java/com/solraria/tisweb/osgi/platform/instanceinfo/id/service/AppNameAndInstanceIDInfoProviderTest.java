/*
 * Tests AppNameAndInstanceIDInfoProvider over a DefaultInstanceIDConfiguration whose
 * ConfigurationAdmin is mocked. When no usable id exists, the first call writes a new UUID to the
 * instance-id configuration and returns an empty map. Once the update has been fed back into
 * InstanceIdConfigurationService, later calls return the id and the app name without writing
 * again. The second test leaves getProperties unstubbed and still expects an update carrying a
 * UUID.
 */
package com.solraria.tisweb.osgi.platform.instanceinfo.id.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;

/**
 * The provider as Blueprint wires it; ConfigurationAdmin is a mock that feeds each stored configuration
 * back to the managed-properties bean, as the container does.
 */
class AppNameAndInstanceIDInfoProviderTest {

    private final ConfigurationAdmin configurationAdmin = mock(ConfigurationAdmin.class);
    private final Configuration configuration = mock(Configuration.class);
    private final InstanceIdConfigurationService instanceIdService = new InstanceIdConfigurationService();
    private final AppNameConfigurationService appNameService = new AppNameConfigurationService();
    private final AppNameAndInstanceIDInfoProvider provider = new AppNameAndInstanceIDInfoProvider(
            new DefaultInstanceIDConfiguration(configurationAdmin), appNameService, instanceIdService);

    @Test
    void createsAnInstanceIdOnceAndKeepsIt() throws Exception {
        // The stored properties start with an empty instanceId and an extra key that the update
        // must carry over.
        Hashtable<String, Object> stored = new Hashtable<>(Map.of("instanceId", "", "other", "kept"));
        when(configurationAdmin.getConfiguration("com.solraria.tisweb.osgi.identity.instance.id")).thenReturn(configuration);
        // A fresh copy is returned on each call, so stored changes only through update.
        when(configuration.getProperties()).thenAnswer(inv -> new Hashtable<>(stored));
        // Plays the container: copies the written values into stored, then pushes the id into
        // instanceIdService as a configuration change would.
        doAnswer(inv -> {
            Dictionary<String, Object> update = inv.getArgument(0);
            stored.put("instanceId", update.get("instanceId"));
            stored.put("other", update.get("other"));
            instanceIdService.setInstanceId((String) update.get("instanceId"));
            return null;
        }).when(configuration).update(any());
        appNameService.setAppName("rtm-client");

        // The first call only creates the id, so it returns an empty map even though the app name
        // is set.
        assertTrue(provider.getInstanceInformation().isEmpty());
        String id = (String) stored.get("instanceId");
        // Throws if the written id is not a UUID string.
        UUID.fromString(id);
        assertEquals("kept", stored.get("other"));

        assertEquals(Map.of("instanceId", id, "appName", "rtm-client"), provider.getInstanceInformation());
        // Two equal results plus the single verified update show that the id is created once and
        // then reused.
        assertEquals(Map.of("instanceId", id, "appName", "rtm-client"), provider.getInstanceInformation());
        verify(configuration).update(any());
    }

    @Test
    void missingConfigurationIsCreatedWithTheNewId() throws Exception {
        when(configurationAdmin.getConfiguration("com.solraria.tisweb.osgi.identity.instance.id")).thenReturn(configuration);

        assertTrue(provider.getInstanceInformation().isEmpty());
        ArgumentCaptor<Dictionary<String, Object>> update = ArgumentCaptor.forClass(Dictionary.class);
        verify(configuration).update(update.capture());
        // A missing configuration still receives a UUID instanceId.
        UUID.fromString((String) update.getValue().get("instanceId"));
    }
}
