package com.solraria.tisweb.dmm.dtco.parser.filename;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * The tachograph generation of the downloaded equipment, by its number (1 or 2).
 */
@Getter
@RequiredArgsConstructor
public enum Generation {
    GEN_1(1),
    GEN_2(2);

    /**
     * Lombok generates getNumber(); GEN_1 gives 1 and GEN_2 gives 2.
     */
    private final int number;
}
