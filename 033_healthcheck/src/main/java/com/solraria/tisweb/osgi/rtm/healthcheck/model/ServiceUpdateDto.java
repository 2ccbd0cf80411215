/*
 * Carries a list of service IDs with a version string. Lombok generates the getters, a field-based
 * equals and hashCode, and the no-argument constructor, while the explicit constructor sets both
 * fields.
 */
package com.solraria.tisweb.osgi.rtm.healthcheck.model;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * DTO for Services Update
 *
 */
@Getter
@EqualsAndHashCode
@NoArgsConstructor
public class ServiceUpdateDto {

    private List<Integer> serviceIds;
    private String version;

    public ServiceUpdateDto(final List<Integer> serviceIds, final String version) {
        this.serviceIds = serviceIds;
        this.version = version;
    }

}
