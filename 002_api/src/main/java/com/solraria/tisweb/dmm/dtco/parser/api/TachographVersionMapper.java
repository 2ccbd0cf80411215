package com.solraria.tisweb.dmm.dtco.parser.api;

import com.solraria.tisweb.dmm.dtco.parser.api.model.TachographVersion;
import com.solraria.tisweb.dmm.dtco.parser.util.StringUtils;

import java.util.Arrays;
import java.util.Optional;

/**
 * Class which is responsible for mapping a software version to its parsed tachograph version.
 */
public class TachographVersionMapper {

    /**
     * Method for obtaining the mapped version for the given software version.
     *
     * @param softwareVersion {@link String}
     * @return {@link Optional<String>}, empty if the software version is empty or unknown
     */
    public static Optional<String> getMappedVersion(String softwareVersion) {
        // An empty software version returns Optional.empty() without scanning the enum.
        return StringUtils.isNotEmpty(softwareVersion) ? getMappedVersionBySoftwareOne(softwareVersion) : Optional.empty();
    }

    private static Optional<String> getMappedVersionBySoftwareOne(String softwareVersion) {
        // Matching is exact and case-sensitive; if several constants share a software version, the
        // first in declaration order wins.
        return Arrays.stream(TachographVersion.values())
                .filter(version -> version.getSoftwareVersion().equals(softwareVersion))
                .map(TachographVersion::getParsedVersion)
                .findFirst();
    }
}
