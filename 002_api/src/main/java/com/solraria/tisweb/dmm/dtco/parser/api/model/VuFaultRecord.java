/*
 * A serializable value for one fault, with its type, purpose, begin and end instants, the driver
 * and codriver slot cards at begin and at end, and manufacturer-specific data; Lombok generates
 * the accessors, builder and constructors.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.time.Instant;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@ToString
public class VuFaultRecord implements Serializable {

	private EventFaultType faultType;

	private EventFaultRecordPurpose faultRecordPurpose;

	private Instant faultBeginTime;

	private Instant faultEndTime;

	private CardIdentifier cardNumberDriverSlotBegin;

	private CardIdentifier cardNumberCodriverSlotBegin;

	private CardIdentifier cardNumberDriverSlotEnd;

	private CardIdentifier cardNumberCodriverSlotEnd;

	private ManufacturerSpecificEventFaultData manufacturerSpecificEventFaultData;

	/**
	 * Replaces the Lombok getter, so an unset begin time returns an empty Optional rather than
	 * null.
	 */
	public Optional<Instant> getFaultBeginTime() {
		return Optional.ofNullable(faultBeginTime);
	}

	/**
	 * Likewise, an unset end time returns an empty Optional.
	 */
	public Optional<Instant> getFaultEndTime() {
		return Optional.ofNullable(faultEndTime);
	}

}
