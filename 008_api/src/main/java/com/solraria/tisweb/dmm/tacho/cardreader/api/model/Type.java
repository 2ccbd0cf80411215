/*
 * Distinguishes ordinary elementary-file content from signature content; FileMode pairs each with
 * a generation.
 */
package com.solraria.tisweb.dmm.tacho.cardreader.api.model;

public enum Type {
    EF,
    SIGNATURE
}
