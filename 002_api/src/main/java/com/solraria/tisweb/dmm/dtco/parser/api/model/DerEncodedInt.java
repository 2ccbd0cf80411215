/*
 * Serializable Lombok holder that pairs a decoded integer value with its raw bytes.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DerEncodedInt implements Serializable {

    private int value;

    private byte[] data;
}
