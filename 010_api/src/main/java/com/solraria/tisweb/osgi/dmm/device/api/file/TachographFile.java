package com.solraria.tisweb.osgi.dmm.device.api.file;

import com.solraria.tisweb.osgi.dmm.device.api.file.info.FileContentInfo;

import java.io.File;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

/**
 * A tachograph file found on the HDD or on the download key: its id (the file name), its type,
 * the information parsed from its content and the file itself.
 */
@Getter
@ToString
@EqualsAndHashCode
@RequiredArgsConstructor
public class TachographFile {
    private final String id;
    private final TachographType type;
    /**
     * No Lombok getter is generated for info, so it cannot clash with the generic getInfo below.
     */
    @Getter(lombok.AccessLevel.NONE)
    private final FileContentInfo info;
    private final File file;

    /**
     * The parsed content: a DriverInfo for DRIVER files, a VehicleInfo for VEHICLE and SPECIAL.
     */
    @SuppressWarnings("unchecked")
    public <T extends FileContentInfo> T getInfo() {
        // Unchecked cast: the caller picks T, so a wrong type fails only as a ClassCastException
        // at the caller's assignment.
        return (T) info;
    }
}
