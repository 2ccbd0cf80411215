/*
 * Resolves a source type from its constant name, ignoring case, so "rtm" gives RTM.
 */
package com.solraria.tisweb.dmm.domain.workingarchive.activity;

public enum SourceType {
    DC, VU, VDO, RTM, MANUAL;

    public static SourceType getByName(final String name) {
        for (final SourceType element : SourceType.values()) {
            if (element.toString().equalsIgnoreCase(name)) {
                return element;
            }
        }
        // Unknown or null names throw here, as no constant matches them.
        throw new IllegalArgumentException("There is no source type for value: " + name);
    }
}
