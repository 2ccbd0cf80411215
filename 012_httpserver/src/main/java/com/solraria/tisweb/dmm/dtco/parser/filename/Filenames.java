package com.solraria.tisweb.dmm.dtco.parser.filename;

import lombok.Value;

/**
 * The names built for one download.
 */
@Value
public class Filenames {
    /**
     * The name by the common EU convention, e.g. {@code C_20240101_1000_J_SMITH_DF000000012345.DDD}.
     */
    String commonName;
}
