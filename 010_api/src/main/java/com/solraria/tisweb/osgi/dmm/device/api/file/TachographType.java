/*
 * Maps each tachograph data kind to the parser FileType that describes its files: driver card,
 * vehicle unit, special.
 */
package com.solraria.tisweb.osgi.dmm.device.api.file;

import com.solraria.tisweb.dmm.dtco.parser.api.FileType;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public enum TachographType {
    DRIVER(FileType.DRIVER_CARD),
    VEHICLE(FileType.VEHICLE_UNIT),
    SPECIAL(FileType.VDO);

    private final FileType fileType;
}
