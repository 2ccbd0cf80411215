/*
 * Gives two configured URLs and a name that keeps payloads out of request logs.
 */
package com.solraria.tisweb.osgi.platform.rest.api;

public interface AdminToolConfigService {

    String getLoginUrl();

    String getUserDetailsUrl();

    String getLogPayloadExclusionServiceName();

}
