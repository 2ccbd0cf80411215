/*
 * Contract for supplying the current moment as a java.time Instant.
 */
package com.solraria.tisweb.osgi.dmm.device.api.time;

import java.time.Instant;

public interface BackendTimeProviderService {

    public Instant getNow();

}
