/*
 * Groups detailed speed blocks with a separately stored block count; @Data generates accessors.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class VuDetailedSpeedData implements Serializable {

	private int noOfSpeedBlocks;
	private List<VuDetailedSpeedBlock> vuDetailedSpeedBlocks;

}
