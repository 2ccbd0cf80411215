/*
 * A block of per-second speeds and the instant it begins.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.time.Instant;
import java.util.List;
import java.util.Optional;

import lombok.Data;

@Data
public class VuDetailedSpeedBlock implements Serializable {

	private Instant speedBlockBeginDate;
	private List<Integer> speedsPerSecond;

	/**
	 * This hand-written getter replaces the one Lombok would generate, so callers get an empty
	 * Optional instead of null.
	 */
	public Optional<Instant> getSpeedBlockBeginDate() {
		return Optional.ofNullable(speedBlockBeginDate);
	}

}
