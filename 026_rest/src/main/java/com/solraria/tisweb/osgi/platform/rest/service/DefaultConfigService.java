/*
 * Mutable holder of the admin-tool settings with Lombok getters and setters; each value is null
 * until set, and a null exclusion name lets every payload be logged.
 */
package com.solraria.tisweb.osgi.platform.rest.service;

import com.solraria.tisweb.osgi.platform.rest.api.AdminToolConfigService;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class DefaultConfigService implements AdminToolConfigService {

    @Getter
    @Setter
    private String loginUrl;

    @Getter
    @Setter
    private String userDetailsUrl;

    @Getter
    @Setter
    private String logPayloadExclusionServiceName;

}
