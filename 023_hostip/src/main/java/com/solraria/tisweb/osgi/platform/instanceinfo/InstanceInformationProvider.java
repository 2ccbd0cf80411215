package com.solraria.tisweb.osgi.platform.instanceinfo;

import java.util.Map;

/**
 * A source of key/value facts about this client instance (host, ids, names), registered as an OSGi service.
 */
public interface InstanceInformationProvider {

	/**
	 * Returns this provider's facts as string pairs; an empty map is a valid answer.
	 */
	Map<String, String> getInstanceInformation();
}
