/*
 * Serializable record pairing a time stamp with the load type entered. Lombok generates the
 * accessors.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.time.Instant;
import java.util.Optional;

import lombok.Data;

@Data()
public class CardLoadTypeEntryRecord implements Serializable {
	/**
	 * Time stamp
	 */
	private Instant timeStamp;

	/**
	 * Load type entered
	 */
	private LoadType loadTypeEntered;

	/**
	 * Replaces Lombok's getter, so an unset time stamp yields an empty Optional, not null.
	 */
	public Optional<Instant> getTimeStamp() {
		return Optional.ofNullable(this.timeStamp);
	}
}
