/*
 * Serializable Lombok bean holding a software version string and an installation instant. It
 * exposes the instant as an Optional and derives a tachograph version from the string through
 * TachographVersionMapper.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import com.solraria.tisweb.dmm.dtco.parser.api.TachographVersionMapper;

import java.io.Serializable;
import java.time.Instant;
import java.util.Optional;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
public class VuSoftwareIdentification implements Serializable {
    private String vuSoftwareVersion;
    private Instant vuSoftInstallationDate;

    /**
     * Lombok skips its own getter when one with this name exists, so callers get an empty Optional
     * instead of null when no date was set.
     */
    public Optional<Instant> getVuSoftInstallationDate() {
        return Optional.ofNullable(vuSoftInstallationDate);
    }

    /**
     * Computed on every call from vuSoftwareVersion with no backing field, so changing that
     * version through its setter changes this result.
     */
    public Optional<String> getTachographVersion() {
        return TachographVersionMapper.getMappedVersion(vuSoftwareVersion);
    }
}
