/*
 * Serializable record pairing a timestamp with the driver and codriver slot cards and a GNSS place
 * record.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.time.Instant;
import java.util.Optional;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class VuGNSSADRecord implements Serializable {

	private Instant timeStamp;

	private CardIdentifier cardNumberAndGenDriverSlot;

	private CardIdentifier cardNumberAndGenCodriverSlot;

	private GnssPlaceRecord gnssPlaceRecord;

	/**
	 * An unset timestamp returns an empty Optional, not null.
	 */
	public Optional<Instant> getTimeStamp() {
		return Optional.ofNullable(timeStamp);
	}
}
