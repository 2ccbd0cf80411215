/*
 * Holds a card's border crossing records with the pointer to the newest one; the record list
 * starts empty, not null.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class CardBorderCrossings implements Serializable {
	/**
	 * Pointer to newest record
	 */
	private int borderCrossingPointerNewestRecord;

	private List<BorderCrossingRecord> cardBorderCrossingRecords = new ArrayList<>();
}
