/*
 * Tests that the blocker bundle's activator refuses to start when the staging dmm-client feature
 * list holds an old version, and that it starts when only a newer regular feature exists. The
 * FeaturesService, its reference and the bundle are all mocks reached through a mocked
 * BundleContext.
 */
package com.solraria.tisweb.osgi.dmm.update.blocker;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import org.apache.karaf.features.Feature;
import org.apache.karaf.features.FeaturesService;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.Version;

class ActivatorTest {

	@Test
	void refusesToStartBesideAnOldFeatureAndStartsBesideANewOne() throws Exception {
		Feature old = feature("1.4.2");
		// The old 1.4.2 feature is in the staging list only; the regular list holds 2.0.0.
		IllegalStateException refused = assertThrows(IllegalStateException.class,
				() -> new Activator().start(context(new Feature[] {feature("2.0.0")}, new Feature[] {old})));
		// The message embeds the mock's toString, so the match depends on this exact feature
		// object.
		assertTrue(refused.getMessage().contains("refuses to install in the presence of features " + old));

		// A regular feature at 10.1 with an empty staging list must not block start.
		assertDoesNotThrow(() -> new Activator().start(context(new Feature[] {feature("10.1")}, new Feature[0])));
	}

	private static Feature feature(String version) {
		// Only the version is stubbed; every other getter returns Mockito defaults.
		Feature feature = mock(Feature.class);
		when(feature.getVersion()).thenReturn(version);
		return feature;
	}

	@SuppressWarnings("unchecked")
	private static BundleContext context(Feature[] regular, Feature[] staging) throws Exception {
		BundleContext context = mock(BundleContext.class);
		ServiceReference<FeaturesService> reference = mock(ServiceReference.class);
		FeaturesService featuresService = mock(FeaturesService.class);
		Bundle bundle = mock(Bundle.class);
		when(context.getServiceReference(FeaturesService.class)).thenReturn(reference);
		when(context.getService(reference)).thenReturn(featuresService);
		when(context.getBundle()).thenReturn(bundle);
		when(bundle.getSymbolicName()).thenReturn("blocker");
		when(bundle.getVersion()).thenReturn(Version.parseVersion("2.0.0"));
		when(featuresService.getFeatures("dmm-client")).thenReturn(regular);
		when(featuresService.getFeatures("dmm-client-staging")).thenReturn(staging);
		return context;
	}
}
