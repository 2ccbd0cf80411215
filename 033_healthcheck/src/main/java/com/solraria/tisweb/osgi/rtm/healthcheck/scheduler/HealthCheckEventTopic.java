/*
 * Holds the topic strings used when posting OSGi events; here only the sub-account change topic.
 */
package com.solraria.tisweb.osgi.rtm.healthcheck.scheduler;

public enum HealthCheckEventTopic {
	SUBACCOUNTS_CHANGED("subaccountsChanged")
	;

	private final String value;

	public String getValue() {
		return value;
	}

	HealthCheckEventTopic(final String value) {
		this.value = value;
	}
}
