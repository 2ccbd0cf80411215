/*
 * Lists the file origins, each with its own source string.
 */
package com.solraria.tisweb.osgi.dmm.httpserver;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
@Getter
public enum FileSource {
    DLK("DLK"),
    PC("PC"),
    /**
     * Unlike the other constants, this one's string is lowercase and differs from its name.
     */
    CARD("card");

    private final String source;
}
