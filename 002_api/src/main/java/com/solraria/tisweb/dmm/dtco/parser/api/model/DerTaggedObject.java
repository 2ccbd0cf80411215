/*
 * Holds one DER element split into its raw tag bytes, its decoded length and its raw value bytes.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

import lombok.Data;

/**
 * A DER tag-length-value object.
 */
@Data
public class DerTaggedObject implements Serializable {
    private byte[] tag;
    private DerEncodedInt length;
    private byte[] data;
}
