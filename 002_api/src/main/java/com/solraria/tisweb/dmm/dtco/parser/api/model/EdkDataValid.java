/*
 * Lists outcomes of checking EDK data: valid checksum, bad checksum, or bad length.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

public enum EdkDataValid implements Serializable {
    CHECKSUM_VALID,
    CHECKSUM_INVALID,
    LENGTH_INVALID;
}
