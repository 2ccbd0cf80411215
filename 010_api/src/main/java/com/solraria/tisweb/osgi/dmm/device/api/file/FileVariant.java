/*
 * Groups tachograph file extensions, without dots, by national variant; ALL carries no extensions
 * and is the fallback.
 */
package com.solraria.tisweb.osgi.dmm.device.api.file;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
@Getter
public enum FileVariant {
    FRANCE(Arrays.asList("V1B", "C1B", "A1B", "C1C", "V1C")),
    SPAIN(Collections.singletonList("TGD")),
    COMMON(Collections.singletonList("DDD")),
    ALL(Collections.emptyList());

    private final List<String> extensions;

    /**
     * Returns the first variant, checked Spain, France, Common, whose list contains every given
     * extension, matched case-sensitively; e.g. ["V1B","C1B"] gives FRANCE, ["DDD","TGD"] gives
     * ALL, and an empty list gives SPAIN.
     */
    public static FileVariant matchFileVariant(List<String> extensions) {
        if (SPAIN.getExtensions().containsAll(extensions)) {
            return SPAIN;
        }
        if (FRANCE.getExtensions().containsAll(extensions)) {
            return FRANCE;
        }
        if (COMMON.getExtensions().containsAll(extensions)) {
            return COMMON;
        }
        return ALL;
    }
}
