package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * The newest-record pointer is held separately from the list; the list starts empty, never null.
 */
@Data()
public class CardLoadTypeEntries implements Serializable {
	/**
	 * Pointer to newest record
	 */
	private int loadTypeEntryPointerNewestRecord;

	/**
	 * Load type entry records
	 */
	private List<CardLoadTypeEntryRecord> cardLoadTypeEntryRecords = new ArrayList<>();

}
