/*
 * Serializable Lombok bean pairing a stored record count with its VuCardIWRecord list.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class VuCardIWData implements Serializable {
    private int noOfRecords;
    private List<VuCardIWRecord> vuCardIWRecords;
}
