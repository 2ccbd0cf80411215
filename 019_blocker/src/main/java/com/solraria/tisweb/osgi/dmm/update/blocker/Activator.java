/*
 * Stops this bundle from starting while Karaf knows any dmm-client or dmm-client-staging feature
 * whose version starts with "1.". start asks the FeaturesService for both names, filters them by
 * version and throws an IllegalStateException listing the matches, so the framework reports the
 * start as failed.
 */
package com.solraria.tisweb.osgi.dmm.update.blocker;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.karaf.features.Feature;
import org.apache.karaf.features.FeaturesService;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class Activator implements BundleActivator {

	private static final String FEATURE_NAME = "dmm-client";
	private static final String STAGING_FEATURE_NAME = "dmm-client-staging";
	private static final String OLD_VERSION_PREFIX = "1.";

	@Override
	public void start(BundleContext context) throws Exception {
		final List<Feature> oldFeatures = findOldFeatures(context);
		if (oldFeatures == null) {
			return;
		}
		if (!oldFeatures.isEmpty()) {
			final Bundle bundle = context.getBundle();
			final String message = constructMessage(bundle, oldFeatures);
			throw new IllegalStateException(message);
		}
	}

	@Override
	public void stop(BundleContext context) {
	}

	private List<Feature> findOldFeatures(BundleContext context) throws Exception {
		// A missing FeaturesService also throws, so start fails rather than letting the install go
		// ahead unchecked.
		final ServiceReference<FeaturesService> serviceRef = context.getServiceReference(FeaturesService.class);
		if (serviceRef == null) {
			throw new IllegalStateException("Got no service reference for " + FeaturesService.class.getSimpleName());
		}
		final FeaturesService featuresService = context.getService(serviceRef);
		if (featuresService == null) {
			throw new IllegalStateException("Got no service for " + FeaturesService.class.getSimpleName());
		}

		final List<Feature> features = new ArrayList<>();
		// Features of the two names are merged into one list before filtering, so a match under
		// either name blocks the start.
		Stream.of(featuresService.getFeatures(FEATURE_NAME)).forEach(features::add);
		Stream.of(featuresService.getFeatures(STAGING_FEATURE_NAME)).forEach(features::add);
		final List<Feature> oldFeatures = features.stream().filter(this::isOld).collect(Collectors.toList());

		// The service is released once the filtered list is built, since it is not used
		// afterwards.
		context.ungetService(serviceRef);
		return oldFeatures;
	}

	private String constructMessage(Bundle bundle, List<Feature> oldFeatures) {
		final String featuresList = oldFeatures.stream()
				.map(Object::toString)
				.collect(Collectors.joining(", "));
		return bundle.getSymbolicName() + " " + bundle.getVersion().toString() + " refuses to install in the presence of features " + featuresList;
	}

	private boolean isOld(Feature feature) {
		// This is a plain prefix test on the version string: "1.4.2" counts as old, while "2.0.0"
		// and "10.1" do not.
		return feature.getVersion().startsWith(OLD_VERSION_PREFIX);
	}
}
