/*
 * Holds a fault count alongside fault records; nothing here keeps that count equal to the list
 * size.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class VuFaultData implements Serializable {

	private int noOfVuFaults;

	private List<VuFaultRecord> vuFaultRecords = new ArrayList<>();
	
}
