/*
 * Lists the four kinds of tachograph file a caller can distinguish.
 */
package com.solraria.tisweb.dmm.dtco.parser.api;

public enum FileType {
    DRIVER_CARD,
    VEHICLE_UNIT,
    VDO,
    EDK
}
