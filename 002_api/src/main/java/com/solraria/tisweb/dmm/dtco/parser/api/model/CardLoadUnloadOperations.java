/*
 * Serializable holder for load/unload records plus an int pointer to the newest one. The list
 * starts as an empty ArrayList.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data()
public class CardLoadUnloadOperations implements Serializable {
	/**
	 * Pointer to newest record
	 */
	private int loadUnloadPointerNewestRecord;

	/**
	 * Load/unload records
	 */
	private List<CardLoadUnloadRecord> cardLoadUnloadRecords = new ArrayList<>();

}
