/*
 * Serializable record of one vehicle unit a card was used with, holding its timestamp,
 * manufacturer, device id and software version, with Lombok generating the other accessors.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import com.solraria.tisweb.dmm.dtco.parser.api.TachographVersionMapper;

import java.io.Serializable;
import java.time.Instant;
import java.util.Optional;

import lombok.Data;

@Data
public class CardVehicleUnitRecord implements Serializable {

    private Instant timeStamp;

    private ManufacturerCode manufacturerCode;
    private int deviceID;
    private String vuSoftwareVersion;

    /**
     * Declared by hand, so Lombok skips its own getter and callers get an empty Optional when no
     * timestamp was set.
     */
    public Optional<Instant> getTimeStamp() { return Optional.ofNullable(timeStamp); }

    /**
     * Computed from the software version on each call rather than stored.
     */
    public Optional<String> getTachographVersion() {
        return TachographVersionMapper.getMappedVersion(vuSoftwareVersion);
    }
}
