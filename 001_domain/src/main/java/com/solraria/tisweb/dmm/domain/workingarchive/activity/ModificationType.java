/*
 * Resolves a modification type from its constant name, ignoring case, so "auto" gives AUTO.
 */
package com.solraria.tisweb.dmm.domain.workingarchive.activity;

public enum ModificationType {
    NONE, MANUAL, AUTO;

    public static ModificationType getByName(final String name) {
        for (final ModificationType element : ModificationType.values()) {
            if (element.toString().equalsIgnoreCase(name)) {
                return element;
            }
        }
        // Unknown or null names reach this throw, since equalsIgnoreCase returns false for null.
        throw new IllegalArgumentException("There is no modification type for value: " + name);
    }
}
