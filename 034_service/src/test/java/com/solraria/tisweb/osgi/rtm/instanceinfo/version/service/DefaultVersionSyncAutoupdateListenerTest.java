/*
 * Checks that the listener writes the rtm-client Karaf feature's version into the version property
 * of the app-name configuration, first at init and again each time an update ends. A real
 * DefaultVersionProvider reads that version from the mocked FeaturesService. The mocked
 * ConfigurationAdmin returns a Configuration whose properties are the shared Hashtable, so each
 * test reads the listener's writes straight from that table.
 */
package com.solraria.tisweb.osgi.rtm.instanceinfo.version.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Hashtable;
import java.util.Map;

import org.apache.karaf.features.Feature;
import org.apache.karaf.features.FeaturesService;
import org.junit.jupiter.api.Test;
import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;

class DefaultVersionSyncAutoupdateListenerTest {

    private final FeaturesService features = mock(FeaturesService.class);
    private final ConfigurationAdmin configurationAdmin = mock(ConfigurationAdmin.class);
    private final Configuration configuration = mock(Configuration.class);
    /**
     * Map.of is immutable, so its entries are copied into a Hashtable the listener can write into;
     * version starts empty, so whatever the tests find there was put there by the listener.
     */
    private final Hashtable<String, Object> properties = new Hashtable<>(Map.of("appName", "rtm-client", "version", ""));
    private final DefaultVersionSyncAutoupdateListener listener =
            new DefaultVersionSyncAutoupdateListener(new DefaultVersionProvider(features), configurationAdmin);

    @Test
    void writesTheRtmClientVersionOnStartAndAfterEachUpdate() throws Exception {
        when(configurationAdmin.getConfiguration("com.solraria.tisweb.osgi.identity.app.name")).thenReturn(configuration);
        when(configuration.getProperties()).thenReturn(properties);
        Feature feature = mock(Feature.class);
        when(feature.getVersion()).thenReturn("2.0.0");
        when(features.getFeature("rtm-client")).thenReturn(feature);

        listener.init();
        assertEquals("2.0.0", properties.get("version"));

        when(feature.getVersion()).thenReturn("2.1.0");
        listener.onUpdateStart();
        // The feature already reports 2.1.0 at this point, yet onUpdateStart must leave the stored
        // 2.0.0 in place; only onUpdateEnd reads the version again.
        assertEquals("2.0.0", properties.get("version"));
        listener.onUpdateEnd();
        assertEquals("2.1.0", properties.get("version"));
        assertEquals("rtm-client", properties.get("appName"));
        // Two updates are expected, one from init and one from onUpdateEnd, none from
        // onUpdateStart, and each passes the same table.
        verify(configuration, org.mockito.Mockito.times(2)).update(properties);
    }

    @Test
    void unknownFeatureGivesVersionUnknown() throws Exception {
        when(configurationAdmin.getConfiguration("com.solraria.tisweb.osgi.identity.app.name")).thenReturn(configuration);
        when(configuration.getProperties()).thenReturn(properties);

        // No feature is stubbed, so the mocked getFeature returns Mockito's default null, and the
        // listener must turn that into unknown.
        listener.onUpdateEnd();

        assertEquals("unknown", properties.get("version"));
    }
}
